/*
 * Describes one file part of an upload form: the file, its name, the form field name and the
 * content type. The input stream is opened when the object is built.
 */
package com.bribetor.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * 上传的文件表单项
 */
public class FormFile {

	/**
	 * Name sent for the file, kept apart from the File so it can differ from the name on disk.
	 */
	private String filname;

	private File file;

	private InputStream inStream;

	private byte[] data;

	private String parameterName;

	private String contentType;

	public FormFile(String filname, File file, String parameterName, String contentType)
			throws FileNotFoundException {
		this.filname = filname;
		this.file = file;
		this.parameterName = parameterName;
		this.contentType = contentType;
		// Opening here makes a missing file fail at construction with FileNotFoundException; the
		// stream is handed out as is by getInStream.
		this.inStream = new FileInputStream(file);
	}

	public String getFilname() {
		return filname;
	}

	public File getFile() {
		return file;
	}

	public InputStream getInStream() {
		return inStream;
	}

	public byte[] getData() {
		return data;
	}

	public String getParameterName() {
		return parameterName;
	}

	public String getContentType() {
		return contentType;
	}
}
