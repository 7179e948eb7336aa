/*
 * Serializable holder for the text fields of one shared-device record; each field has a plain
 * getter and setter that store and return the value with no checks or conversion.
 */
package com.ixralin.bean;

import java.io.Serializable;

/**
 * 共享设备
 *
 */
public class ShareDeviceBean implements Serializable{

	/**
	 * A fixed serialVersionUID keeps earlier serialized forms readable after fields are added;
	 * fields absent from the stream come back null.
	 */
	private static final long serialVersionUID = 1L;

	private String sId;
	private String adminUser;
	private String devSN;
	private String subSN;
	private String devName;
	private String acpType;
	private String apcName;
	private String brand;
	private String model;
	private String acpVer;
	private String proVer;
	private String shareType;
	/**
	 * Start and end dates are kept as text; no format or order between them is checked here.
	 */
	private String startDate;
	private String endDate;
	private String function;
	/**
	 * The sId accessors are named getsId and setsId after the field as written.
	 */
	public String getsId() {
		return sId;
	}
	public void setsId(String sId) {
		this.sId = sId;
	}
	public String getAdminUser() {
		return adminUser;
	}
	public void setAdminUser(String adminUser) {
		this.adminUser = adminUser;
	}
	public String getDevSN() {
		return devSN;
	}
	public void setDevSN(String devSN) {
		this.devSN = devSN;
	}
	public String getSubSN() {
		return subSN;
	}
	public void setSubSN(String subSN) {
		this.subSN = subSN;
	}
	public String getDevName() {
		return devName;
	}
	public void setDevName(String devName) {
		this.devName = devName;
	}
	public String getAcpType() {
		return acpType;
	}
	public void setAcpType(String acpType) {
		this.acpType = acpType;
	}
	public String getApcName() {
		return apcName;
	}
	public void setApcName(String apcName) {
		this.apcName = apcName;
	}
	public String getBrand() {
		return brand;
	}
	public void setBrand(String brand) {
		this.brand = brand;
	}
	public String getModel() {
		return model;
	}
	public void setModel(String model) {
		this.model = model;
	}
	public String getAcpVer() {
		return acpVer;
	}
	public void setAcpVer(String acpVer) {
		this.acpVer = acpVer;
	}
	public String getProVer() {
		return proVer;
	}
	public void setProVer(String proVer) {
		this.proVer = proVer;
	}
	public String getShareType() {
		return shareType;
	}
	public void setShareType(String shareType) {
		this.shareType = shareType;
	}
	public String getStartDate() {
		return startDate;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	public String getEndDate() {
		return endDate;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	public String getFunction() {
		return function;
	}
	public void setFunction(String function) {
		this.function = function;
	}
	
	
}
