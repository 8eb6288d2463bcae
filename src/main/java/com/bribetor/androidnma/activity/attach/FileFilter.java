/*
 * Filters a directory listing by a case-sensitive substring match on each file name.
 */
package com.bribetor.androidnma.activity.attach;

import java.io.File;

/**
 * 按文件名过滤，名称包含搜索内容的文件通过，空内容全部通过
 */
public class FileFilter implements java.io.FileFilter {
	private String mName;

	public FileFilter(String name) {
		this.mName = name;
	}

	@Override
	public boolean accept(File file) {
		return file.getName().contains(mName);
	}
}
