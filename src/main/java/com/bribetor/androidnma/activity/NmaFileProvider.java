package com.bribetor.androidnma.activity;

import android.support.v4.content.FileProvider;

/**
 * 文件共享（拍照、打开附件、安装升级包），路径见 res/xml/nma_file_paths.xml
 */
public class NmaFileProvider extends FileProvider {
}
