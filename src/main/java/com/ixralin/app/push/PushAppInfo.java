/*
 * Serializable holder for one app's push registration; the sKey argument is stored as mSign, and
 * PushManager.startWork sends it as the "appInfo" extra.
 */
package com.ixralin.app.push;

import java.io.Serializable;

class PushAppInfo implements Serializable{

	public PushAppInfo(String sAppId,String sCorpId,String sKey,String sPackName,String sLogo){
		mAppId=sAppId;
		mCorpId=sCorpId;
		mDefLogo=sLogo;
		mPackageName=sPackName;
		mSign=sKey;
	}
	public String mAppId="",mCorpId="",mSign="",mDefLogo="",mPackageName="";
}
