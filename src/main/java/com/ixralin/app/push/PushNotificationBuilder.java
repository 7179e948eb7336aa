/*
 * Serializable value object holding company and app ids, key, package name, ticker text, logo name
 * and the activity class opened when a notification is tapped. The constructor fills every field
 * except the public mIcon, which stays 0 unless assigned directly. PushManager.NotifyMessage reads
 * the ticker text and the notify class.
 */
package com.ixralin.app.push;

import java.io.Serializable;

public  class PushNotificationBuilder implements Serializable{
	/**
	 * A fixed serialVersionUID keeps serialized instances readable across builds as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = -3535246670057133145L;
    private String mCorpId="",mAppId="",mCorpKey="",mLogo="",mPackName="";
	public String getTickerText() {
		return mTickerText;
	}

	public Class<?> getNotifyClass() {
		return mCallClass;
	}

	public String getCorpId() {
		return mCorpId;
	}

	public String getAppId() {
		return mAppId;
	}

	public String getCorpKey() {
		return mCorpKey;
	}
	public String getPackName() {
		return mPackName;
	}

	public String getLogo() {
		return mLogo;
	}

	private String mTickerText="";
	public int mIcon=0;
	/**
	 * Package-private, so classes in this package can replace the target class after construction.
	 */
	Class<?> mCallClass;
	/**
	 * 
	 * @param corpId 用户ID
	 * @param appId 应用程序ID
	 * @param corpKey 用户密钥
	 * @param packageName 程序路径
	 * @param tickerText 提示文本
	 * @param msgLogo logo文件名称
	 * @param showClass 点击通知后显示的class
	 */
	public PushNotificationBuilder(String corpId,String appId,String corpKey
			,String packageName,String tickerText,String msgLogo,Class<?> showClass) {
		mCorpId=corpId;
		mAppId=appId;
		mCorpKey=corpKey;
		mCallClass=showClass;
		mPackName=packageName;
		mLogo=msgLogo;
		mTickerText=tickerText;
	}
	
}
