/*
 * Integer codes shared by the SDK wrappers. The error codes are what native calls return and what
 * ResponseMethod.failure receives; 0 means success and every failure value is negative. The
 * command ids label replies in ResponseObject.retCmd.
 */
package com.ixralin.BasicSDK;

public class DataConstant {
	/**
	 * BSDK 错误码
	 */
	public final static int BSDK_ERROR_SUCCESS = 0;
	//SDK未初始化
	public final static int BSDK_ERROR_SDK_UNINITIALIZED = -1;
	public final static int BSDK_ERROR_UNSUPPORTED_OPERATION = -2;
	//SDK参数异常或错误
	public final static int BSDK_ERROR_PARAMS_EXCEPTION = -3;
	public final static int BSDK_ERROR_HANDLE_EXCEPTION = -4;
	//用户未登录
	public final static int BSDK_ERROR_NOT_LOGGED = -5;
	//用户账户/账号不存在
	public final static int BSDK_ERROR_USERNAME_NOT_EXIST = -6;
	public final static int BSDK_ERROR_USERID_OR_PASWD_ERROR = -7;
	public final static int BSDK_ERROR_LOGIN_FAILED = -8;
	public final static int BSDK_ERROR_NOT_CONNECTED = -9;
	public final static int BSDK_ERROR_CONNECTION_FAILED = -10;
	public final static int BSDK_ERROR_NETWORK_TIMEOUT = -11;
	//网络异常/断网/网络错误
	public final static int BSDK_ERROR_NETWORK_EXCEPTION = -12;
	public final static int BSDK_ERROR_RETDATA_EXCEPTION = -13;
	public final static int BSDK_ERROR_DECRYPT_DATA_FAILED = -14;
	public final static int BSDK_ERROR_SMARTLINK_NOT_READY = -15;
	public final static int BSDK_ERROR_DEVSCAN_NOT_READY = -16;
	public final static int BSDK_ERROR_CACHE_SIZE_NOT_ENOUGH = -17;
	public final static int BSDK_ERROR_UNKNOWN = -255;
	/**
	 * DeviceConfigSDK resets retCode to this value before a call. If no reply overwrites it, the
	 * value is not 0, so the caller reports -65535 as the failure.
	 */
	public final static int BSDK_ERROR_UNDEFINE = -65535;

	/**
	 * BSDK命令码
	 */
	public final static int BSDK_COMMAND_Control = 0; //控制设备
	public final static int BSDK_COMMAND_QueryBoxList = 8; //查询设备
    public final static int BSDK_COMMAND_QueryDeviceShare = 11; //查询共享设备
	public final static int BSDK_COMMAND_QueryWeather = 12; //查询天气
	public final static int BSDK_COMMAND_CheckAppVersion = 13; //检查App版本

	/**
	 * A fresh ResponseObject starts with this command id, so no real reply is implied before one
	 * arrives.
	 */
	public final static int BSDK_COMMAND_Unknown = 255; //未知	
}
