package com.ixralin.app.push;

interface IServicePush {
	void iSetEanbled(boolean bRun);
	boolean iIsEanbled();
	boolean iGetCommonStatus();
	void iSetCommonStatus(boolean status);
	String iGetPushTokenId();
}
