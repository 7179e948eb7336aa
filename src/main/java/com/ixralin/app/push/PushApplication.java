/*
 * Application subclass that starts or stops ServerPushService and overrides the shared
 * PushIConstants values. openPush starts the service only while the "OpenFlag" preference allows
 * it, and closePush stops it unconditionally.
 */
package com.ixralin.app.push;

import android.app.Application;
import android.content.Intent;

import com.ixralin.Charset.StringUtils;

public class PushApplication extends Application {
	
	@Override
	public void onCreate() {
		super.onCreate();
	
	}

    public void openPush(){
    	if(ServerPushService.isEanbled(this)){
    		this.startService(new Intent(this,ServerPushService.class));
    	}
    }
    
	public void closePush(){
		this.stopService(new Intent(this,ServerPushService.class));
	}
	public void setPushAppParameter(
			int PushIcon,
			String PushAppTitle,
			String PushAddress,
			int PushPort,
			String PushAppId,
			String PushCorpId,
			String PushKey){
		// A zero number or an empty string leaves the current value in place, so callers can
		// change only some settings. Call this before openPush, because ServerPushService reads
		// PushIConstants when it connects.
		if(PushIcon!=0)PushIConstants.PushIcon=PushIcon;
		if(!StringUtils.isEmpty(PushAppTitle))PushIConstants.PushAppTitle=PushAppTitle;
		if(!StringUtils.isEmpty(PushAddress))PushIConstants.PushAddress=PushAddress;
		if(PushPort!=0)PushIConstants.PushPort=PushPort;
		if(!StringUtils.isEmpty(PushAppId))PushIConstants.PushAppId=PushAppId;
		if(!StringUtils.isEmpty(PushCorpId))PushIConstants.PushCorpId=PushCorpId;
		if(!StringUtils.isEmpty(PushKey))PushIConstants.PushKey=PushKey;
		
	}
}
