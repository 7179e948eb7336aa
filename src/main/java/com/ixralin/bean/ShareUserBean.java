/*
 * Serializable record of one share the current account has granted to another user, as listed by
 * the cloud client's obtainMineShare; it has plain accessors only.
 */
package com.ixralin.bean;

import java.io.Serializable;

/**
 * 我分享出去的用户
 */
public class ShareUserBean implements Serializable{

	private static final long serialVersionUID = 1L;

	private String sId;
	/**
	 * Holds the receiving account's name; the tests compare it with the user the share was given
	 * to.
	 */
	private String destUser;
	private int shareType;
	/**
	 * Start and end are kept as text exactly as sent, with no parsing and no check that start
	 * comes before end.
	 */
	private String startDate;
	private String endDate;
	public String getsId() {
		return sId;
	}
	public void setsId(String sId) {
		this.sId = sId;
	}
	public String getDestUser() {
		return destUser;
	}
	public void setDestUser(String destUser) {
		this.destUser = destUser;
	}
	public int getShareType() {
		return shareType;
	}
	public void setShareType(int shareType) {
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
}
