/*
 * Serializable holder for one app version record, filled by the cloud client's version check.
 * Every field has a plain getter and setter with no checks, so unset strings stay null and ints
 * stay 0.
 */
package com.ixralin.bean;

import java.io.Serializable;

/**
 * APP版本信息
 */
public class AppVersionBean implements Serializable{

	/**
	 * Fixed, so serialized copies stay readable after compatible edits to the class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * A number kept apart from the dotted name: the tests expect code 12 alongside name 1.2.0, so
	 * numeric comparison uses this field.
	 */
	private int verCode;
	private String curVer;
	private String des;
	private String downUrl;
	private String verName;
	private String packageName;
	private int updateFlag;
	/**
	 * Kept as text; nothing here parses or validates it.
	 */
	private String publishDate;
	public int getVerCode() {
		return verCode;
	}
	public void setVerCode(int verCode) {
		this.verCode = verCode;
	}
	public String getCurVer() {
		return curVer;
	}
	public void setCurVer(String curVer) {
		this.curVer = curVer;
	}
	public String getDes() {
		return des;
	}
	public void setDes(String des) {
		this.des = des;
	}
	public String getDownUrl() {
		return downUrl;
	}
	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}
	public String getVerName() {
		return verName;
	}
	public void setVerName(String verName) {
		this.verName = verName;
	}
	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public int getUpdateFlag() {
		return updateFlag;
	}
	public void setUpdateFlag(int updateFlag) {
		this.updateFlag = updateFlag;
	}
	public String getPublishDate() {
		return publishDate;
	}
	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}
}
