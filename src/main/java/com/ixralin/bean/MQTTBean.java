/*
 * Serializable holder for the settings an MQTT connection needs. All values are kept as strings,
 * with plain accessors and no validation.
 */
package com.ixralin.bean;

import java.io.Serializable;

/**
 * MQTT连接参数
 */
public class MQTTBean implements Serializable{

	private static final long serialVersionUID = 1L;

	private String token;
	private String serverAddr;
	private String user;
	private String pwd;
	/**
	 * Stored as text even though a keep-alive interval is a number, so whoever builds the connect
	 * options has to parse it, and non-numeric text fails there.
	 */
	private String keepAlive;
	/**
	 * The topic name is stored verbatim, with no wildcard or format check.
	 */
	private String statusTopic;
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getServerAddr() {
		return serverAddr;
	}
	public void setServerAddr(String serverAddr) {
		this.serverAddr = serverAddr;
	}
	public String getUser() {
		return user;
	}
	public void setUser(String user) {
		this.user = user;
	}
	public String getPwd() {
		return pwd;
	}
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
	public String getKeepAlive() {
		return keepAlive;
	}
	public void setKeepAlive(String keepAlive) {
		this.keepAlive = keepAlive;
	}
	public String getStatusTopic() {
		return statusTopic;
	}
	public void setStatusTopic(String statusTopic) {
		this.statusTopic = statusTopic;
	}
}
