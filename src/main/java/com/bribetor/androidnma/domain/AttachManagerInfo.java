package com.bribetor.androidnma.domain;

public class AttachManagerInfo {
	private String name;
	//是否显示
	private Boolean ifShow;
	//是否被选中
	private Boolean ifChecked;
	//附件真实大小:xx.xx 
	private String  realSize;
	//附件扩展名
	private String  extension;
	
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return the realSize
	 */
	public String getRealSize() {
		return realSize;
	}
	/**
	 * @param realSize the realSize to set
	 */
	public void setRealSize(String realSize) {
		this.realSize = realSize;
	}
	/**
	 * @return the extension
	 */
	public String getExtension() {
		return extension;
	}
	/**
	 * @param extension the extension to set
	 */
	public void setExtension(String extension) {
		this.extension = extension;
	}
	/**
	 * @return the ifShow
	 */
	public Boolean getIfShow() {
		return ifShow;
	}
	/**
	 * @param ifShow the ifShow to set
	 */
	public void setIfShow(Boolean ifShow) {
		this.ifShow = ifShow;
	}
	/**
	 * @return the ifChecked
	 */
	public Boolean getIfChecked() {
		return ifChecked;
	}
	/**
	 * @param ifChecked the ifChecked to set
	 */
	public void setIfChecked(Boolean ifChecked) {
		this.ifChecked = ifChecked;
	}
	
	
}
