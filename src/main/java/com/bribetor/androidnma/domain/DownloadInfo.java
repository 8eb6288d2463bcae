/*
 * Serializable record of one file download: source URL, file name, total and downloaded sizes, an
 * attached notification and a random task id. Progress is derived from the two sizes.
 */
package com.bribetor.androidnma.domain;

import android.app.Notification;

import com.bribetor.util.StringHelper;

import java.io.Serializable;
import java.util.Random;

public class DownloadInfo implements Serializable {
	private static final long serialVersionUID = -7394111225804766L;
	public String fileUrl; // 下载地址 

	public String fileName; // 文件名称 
	public boolean isOpen; // 是否打开文件
	public int taksId; // TASK ID
	public int downloadSize; // 已经下载的大小
	public int fileSize; // 文件大小
	public Notification notification; // 通知
	public String message;
	
	public DownloadInfo(String fileUrl,String fileName,int fileSize,boolean isOpen){
		// A random int, possibly negative; two tasks can share an id.
		this.taksId = new Random().nextInt();
		this.fileUrl = fileUrl;
		this.fileName = fileName;
		this.isOpen = isOpen;
		this.fileSize = fileSize;
		this.downloadSize = 0;
	}
	
	/**
	 * 获取下载进度
	 * @return
	 */
	public int getProgress(){
		// Passes downloadSize, fileSize and 0 to StringHelper.getPercent2 and truncates the result
		// to int.
		return (int)StringHelper.getPercent2(downloadSize, fileSize, 0);
	}
	
}
