/*
 * Singleton bridge to a native SDK library: it declares the JNI entry points and routes the
 * library's callbacks back into Java. getInstance creates the one instance and records the caller,
 * a DeLanSDK or a DeviceConfigSDK, in a static slot. receive_callback writes each command result
 * into the objResponse of every registered object, so callers read the reply from there after a
 * native call returns. scan_callback and conf_callback forward discovery data only to the
 * registered DeviceConfigSDK.
 */
package com.ixralin.BasicSDK;

import com.ixralin.ConfigSDK.DeviceConfigSDK;
import com.ixralin.DeLanSDK.DeLanSDK;

public class BasicSDK implements BasicSDKEvent {

	/**
	 * Set when getInstance receives a DeLanSDK; a later DeLanSDK argument replaces it.
	 * receive_callback fills its objResponse.
	 */
	private static DeLanSDK sdkObject = null;
	/**
	 * Set when getInstance receives a DeviceConfigSDK, whose constructor passes itself. It is the
	 * only target of scan and configuration callbacks.
	 */
	private static DeviceConfigSDK deviceObj = null;
	private static BasicSDK basicSDK = null;

	private boolean isScantimeout = false;
	private int timeOutSecond = 0;

	/**
	 * Private so that getInstance is the only way to obtain the shared object.
	 */
	private BasicSDK() {
	}

	/**
	 * Creates the instance on first use, then registers obj by its runtime type. An argument of
	 * any other type, or null, only returns the instance and leaves both slots unchanged. For
	 * example, DeviceConfigSDK's constructor calls getInstance(this), which fills deviceObj and
	 * leaves sdkObject as it was.
	 */
	public static BasicSDK getInstance(Object obj) {
		if (basicSDK == null) {
			basicSDK = new BasicSDK();
		}
		if (obj instanceof DeLanSDK)
			sdkObject = (DeLanSDK) obj;
		else if (obj instanceof DeviceConfigSDK)
			deviceObj = (DeviceConfigSDK) obj;

		return basicSDK;
	}

	/*
	 * SDK interface
	 */
	public native int bsdk_init(int retType);

	public native int bsdk_free();

	/*
	 * Get Handle of SDK
	 */
	public native int bsdk_open();/* Handle of SDK */

	/**
	 * Takes the handle that bsdk_open returned.
	 */
	public native int bsdk_close(int sdkfd);

	public native int bsdk_setDataCallback(int sdkfd, String remoteInfo,
			long userData);

	public native int bsdk_connect(int sdkfd, String remoteInfo,
			String timeout, String encodeKey);

	public native int bsdk_disconnect(int sdkfd);

	/**
	 * user interface
	 */
	public native int bsdk_login(int sdkfd, String userID, String pwd,
			String nickname);

	/**
	 * Logout and send take the user handle returned by bsdk_login, not the SDK handle.
	 * DeviceConfigSDK treats a negative login result as failure.
	 */
	public native int bsdk_logout(int usrfd);

	public native int bsdk_send(int usrfd, int timeout, byte[] data,
			int datalen, String extraInfo);

	public native int bsdk_obtainDeviceList(int sdkfd);

	public native int bsdk_registerUser(int sdkfd, String userID, String pwd,
			String nickname, String txtRetain, String picture,
			String extraInfo);

	public native int bsdk_modifyUserPwd(int sdkfd, String userID,
			String oldpwd, String newpwd);

	public native int bsdk_modifyDeviceName(int sdkfd, String devSerial,
			String devName);

	public native int bsdk_modifyApplianceName(int sdkfd, String devSerial,
			String devID, String applianceName);

	public native int bsdk_bindDevice(int sdkfd, String devSerial,
			String devName, String txtRetain);

	public native int bsdk_unbindDevice(int sdkfd, String devSerial);

	/**
	 * configuration interface
	 */
	public native int bsdk_link_open(int sdkfd);

	/**
	 * DeviceConfigSDK pairs these as open then start, and stop then close. The scan functions
	 * below follow the same pattern.
	 */
	public native int bsdk_link_start(int sdkfd, String ssid, String ssidPwd,
			String cipherSuite, int intervalTime);

	/**
	 * 本地随机生成密钥
	 * @param sdkfd
	 * @param ssid
	 * @param ssidPwd
	 * @param cipherSuite
	 * @param intervalTime
	 * @param flag
	 * @return
	 */
	public native int bsdk_link_startWithRandKey(int sdkfd, String ssid,
			String ssidPwd, String cipherSuite, int intervalTime, int flag);
	
	public native int bsdk_link_stop(int sdkfd);

	public native int bsdk_link_close(int sdkfd);

	public native int bsdk_scan_open(int sdkfd);

	public native int bsdk_scan_start(int sdkfd, String devBrandID,
			String devType);

	public native int bsdk_scan_stop(int sdkfd);

	public native int bsdk_scan_close(int sdkfd);

	/**
	 * share interface
	 */
	public native int bsdk_obtainMineShare(int sdkfd, String deviId,
			String txtRetain);

	public native int bsdk_obtainOthersShare(int sdkfd);

	public native int bsdk_addShare(int sdkfd, String shareName,
			String devSerial, String UserPwd, int permission, String comment,
			String txtRetain, String txtReturn);

	public native int bsdk_addShareEx(int sdkfd, String shareName,
			String devSerial, String UserPwd, int permission, String comment,
			String txtReserve, int remoteCmd, String txtReturn);

	public native int bsdk_delShare(int sdkfd, String txtRetain);

	/**
	 * common interface
	 */
	public native int bsdk_queryWeather(int sdkfd, String lanName,
			String lonName, String txtReservevd);

	public native int bsdk_resetPasswordByEmail(int sdkfd, String email,
			String txtReserved);

	public native int bsdk_reActiveByEmail(int sdkfd, String loginName,
			String txtReserved);

	public native int bsdk_checkAppVersion(int sdkfd, String appVer);

	public native int bsdk_networkTest(int sdkfd);

	public native int bsdk_obtainImageAuthCode(int sdkfd, String format,
			String reserved);

	public native int bsdk_obtainSMSAuthCode(int sdkfd, int accoutType,
			String phoneID, String reserved);

	public native int bsdk_resetPasswordByPhone(int sdkfd, String userName,
			String authCode, String newPwd, String reserved);

	public native int bsdk_modiPhoneNumber(int sdkfd, String authCode,
			String newPhone, String oldPwd, String reserved);

	public native int bsdk_obtainUserInfo(int sdkfd);

	public native int bsdk_checkUserInfoIntact(int sdkfd);

	public native int bsdk_modiUserInfo(int sdkfd, String nickName,
			String comment);

	public native int bsdk_updateUserAvatar(int sdkfd, String IDString,
			byte[] head, int size);

	public native int bsdk_updateMemberAvatar(int sdkfd, int iMemberId,
			String alias, String gender, String face, byte[] head,
			int nHeadSize);

	public native int bsdk_commonSend(int sdkfd, String filterCond,
			String cmdApi, String cmdParam, byte[] fileData, int fileLen);

	public native int bsdk_commonSendUnLogin(int sdkfd, String filterCond,
			String cmdApi, String cmdParam, byte[] fileData, int fileLen);

	public native int bsdk_verifySmsCode(int sdkfd, String phoneID, String code);

	public native int bsdk_checkDeviceNewVersion(int sdkfd, String devSerial,
			String oldVer, String newVer, byte[] IsForce);

	public native int bsdk_triggerDeviceUpgrade(int sdkfd, String devSerial);

	public native int bsdk_loginWithThird(int sdkfd, int openType,
			String params, String token);

	public native int bsdk_setWifiLinkParams(int sdkfd, String params);

	public native int bsdk_obtainAsyncBindDeviceKey(int sdkfd, String params);

	public native int bsdk_asyncBindDeviceByKey(int sdkfd, int Usrfd);

	/**
	 * Stores the error code, the command id and a reference to the received buffer (not a copy) in
	 * each registered objResponse. If both objects are registered, both get the same values.
	 * Always returns 0.
	 */
	@Override
	public int receive_callback(int sdkfd, int errcode, int cmdID,
			byte[] recvdata, int datalen, long userData) {
		if (sdkObject != null) {
			sdkObject.objResponse.retCode = errcode;
			sdkObject.objResponse.retCmd = cmdID;
			sdkObject.objResponse.retData = recvdata;
		}

		if (deviceObj != null) {
			deviceObj.objResponse.retCode = errcode;
			deviceObj.objResponse.retCmd = cmdID;
			deviceObj.objResponse.retData = recvdata;
		}

		return 0;
	}

	/**
	 * Forwards to deviceObj and returns its result, or returns 0 when none is registered. sdkfd
	 * and datalen are not passed on.
	 */
	@Override
	public int scan_callback(int sdkfd, String remoteInfo, byte[] recvdata,
			int datalen, long userData) {
		if (deviceObj != null)
			return deviceObj.scan_callback(remoteInfo, recvdata, userData);
		return 0;
	}

	/**
	 * Same forwarding as scan_callback, but for link-configuration results.
	 */
	@Override
	public int conf_callback(int sdkfd, String remoteInfo, byte[] recvdata,
			int datalen, long userData) {
		if (deviceObj != null)
			return deviceObj.conf_callback(remoteInfo, recvdata, userData);
		return 0;
	}
}
