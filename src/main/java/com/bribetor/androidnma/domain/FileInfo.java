/*
 * Serializable holder for one attachment: id, name, size, type and address, all kept as strings
 * with no checks.
 */
package com.bribetor.androidnma.domain;

import java.io.Serializable;

/**
 * 附件信息
 */
public class FileInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fileId;

	private String fileName;

	/**
	 * Kept as text; a reader that needs a number has to parse it.
	 */
	private String fileSize;

	private String fileType;

	/**
	 * The getter and setter are named getaUrl and setaUrl, following the field name.
	 */
	private String aUrl;

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getaUrl() {
		return aUrl;
	}

	public void setaUrl(String aUrl) {
		this.aUrl = aUrl;
	}
}
