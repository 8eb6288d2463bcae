/*
 * Callback that renders the given attachment files as rows inside the supplied container layout.
 */
package com.bribetor.androidnma.activity.mission;

import android.widget.LinearLayout;

import com.bribetor.androidnma.domain.FileInfo;

import java.util.List;

/**
 * 工作任务附件添加接口：把附件行显示到指定布局中
 */
public interface AttachAddInterface {

	void attachAdd(List<FileInfo> files, LinearLayout container);
}
