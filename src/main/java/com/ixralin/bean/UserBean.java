/*
 * Serializable profile of the signed-in account together with its session values, as returned by
 * the cloud client's user-info call. Every field has a plain getter and setter, and none is
 * checked.
 */
package com.ixralin.bean;

import java.io.Serializable;

/**
 * 用户信息
 */
public class UserBean implements Serializable{

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String realName;
	private String nickName;
	/**
	 * Stored as an int code; nothing here restricts its range.
	 */
	private int sex;
	/**
	 * Kept separate from mobile: the tests change the mobile through the phone-change call and
	 * read it back with getMobile.
	 */
	private String phone;
	private String mobile;
	private String email;
	private String address;
	private String postcode;
	/**
	 * After an avatar upload the tests read back a data URI. For bytes 1, 2, 3 uploaded as png,
	 * the value is data:image/png;base64,AQID, so this field can hold inline image data rather
	 * than a link.
	 */
	private String imageIcon;
	private String identityNumber;
	/**
	 * Plain text, not an enum; nothing here checks its values.
	 */
	private String state;
	/**
	 * The session id, the access token and the two keys travel in the same object as the profile,
	 * so serializing, logging or passing on a UserBean passes them on too.
	 */
	private String sessionId;
	private String accessToken;
	private String sessionKey;
	private String dataKey;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getRealName() {
		return realName;
	}
	public void setRealName(String realName) {
		this.realName = realName;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getPostcode() {
		return postcode;
	}
	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}
	public String getImageIcon() {
		return imageIcon;
	}
	public void setImageIcon(String imageIcon) {
		this.imageIcon = imageIcon;
	}
	public String getIdentityNumber() {
		return identityNumber;
	}
	public void setIdentityNumber(String identityNumber) {
		this.identityNumber = identityNumber;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getSessionId() {
		return sessionId;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	public String getAccessToken() {
		return accessToken;
	}
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
	public String getSessionKey() {
		return sessionKey;
	}
	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}
	public String getDataKey() {
		return dataKey;
	}
	public void setDataKey(String dataKey) {
		this.dataKey = dataKey;
	}
}
