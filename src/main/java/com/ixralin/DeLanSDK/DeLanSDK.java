/*
 * Wraps a native device-cloud library behind a process-wide singleton. Its public methods queue
 * work on a TaskManager and report outcomes through ResponseMethod callbacks. Construction loads
 * the native libraries, initialises and opens the library, keeps the returned handle in sdkfd, and
 * registers a data callback name on it. Each queued task calls one blocking bsdk_* function, maps
 * a zero return to success, and passes any other value to failure. Calls that yield data first
 * reset the shared objResponse, read retCode and retData once the native call returns, and hand
 * retData to an SDKFunctions parser. The logged-in user id lives in userId, is stored under the
 * "userId" preference, and is reloaded from there when the field is -1.
 */
package com.ixralin.DeLanSDK;

import android.content.Context;

import com.ixralin.BasicSDK.BasicSDK;
import com.ixralin.BasicSDK.DataConstant;
import com.ixralin.BasicSDK.ResponseMethod;
import com.ixralin.BasicSDK.ResponseObject;
import com.ixralin.Charset.CharTools;
import com.ixralin.Charset.StringUtils;
import com.ixralin.app.Util.SharePreferenceUtil;
import com.ixralin.bean.AppVersionBean;
import com.ixralin.bean.ShareDeviceBean;
import com.ixralin.bean.ShareUserBean;
import com.ixralin.bean.SmartDevice;
import com.ixralin.bean.UserBean;
import com.ixralin.bean.WeatherBean;
import com.ixralin.java.Util.XMLProduct;
import com.ixralin.task.Task;
import com.ixralin.task.TaskManager;
import com.ixralin.xml.parser.SDKFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeLanSDK 
{
	
	/**
	 * Handle returned by bsdk_open in the constructor. Calls that need no login pass it instead of
	 * userId: connect, registration, password reset, weather, version check and the SMS and image
	 * code requests.
	 */
	private int sdkfd = -1;
	/**
	 * -1 means no user; a non-negative value comes from a successful login or loginWithThird. Most
	 * user-scoped tasks reload it from the "userId" preference when it is -1, so a restarted
	 * process can reuse a stored login without calling login again.
	 */
	private int userId = -1;
	/**
	 * Native binding obtained from BasicSDK.getInstance with this SDK object passed in; every
	 * bsdk_* call in this class goes through it.
	 */
	private BasicSDK basicObj = null;
	/**
	 * Context from the first getInstance call; it serves only as the SharedPreferences context for
	 * reading and writing the stored user id.
	 */
	private Context hostContext = null;
	/**
	 * Shared result slot for calls that return data. Tasks reset it to retCmd -1, retCode
	 * BSDK_ERROR_UNDEFINE and null retData before their native call, then read it right after.
	 * Whatever the call produces must therefore be written here before the bsdk_* function
	 * returns, and no other task may reset it in between.
	 */
	public  ResponseObject objResponse;
	/**
	 * Queue for the asynchronous calls. Each public method except checkUserInfoIntact and
	 * parseCommonResult submits one Task at TASK_PRIORITY_HEIGHT and returns; the native call
	 * happens later inside doTask.
	 */
	private TaskManager taskManager;
	
	
	/**
	 * Order matters here. The native libraries are loaded before BasicSDK is used and bsdk_init
	 * precedes bsdk_open. The data callback is then registered on the handle that open returned.
	 * The constructor is private, so instances come only from getInstance.
	 */
	private DeLanSDK(Context Context)
	{
		hostContext = Context;
		loadLibrary();//加载C库文件
		
		basicObj= BasicSDK.getInstance(this);
		basicObj.bsdk_init(1);//初始化SDK库
		
		sdkfd = basicObj.bsdk_open();//打开SDK
		taskManager = TaskManager.getInstance();
		basicObj.bsdk_setDataCallback(sdkfd, "receive_callback", 1);//设置接收消息的回调函数
	
		
		// Starting value for the shared result slot; tasks overwrite its fields in place and never
		// replace the object, so a reference held by a callback sees later resets.
		objResponse = new ResponseObject(DataConstant.BSDK_COMMAND_Unknown,DataConstant.BSDK_ERROR_UNDEFINE,null);
	}
	
	/**
	 * The two third-party libraries are loaded ahead of the base library. All three loads share
	 * one try block, so the first failing load skips the ones after it. The error is only printed,
	 * and construction carries on, so the problem surfaces at the first native call instead.
	 */
	private void loadLibrary()
	{
		try
		{
			//加载三方库Cares
			System.loadLibrary("cares");
			//加载三方库Curl
			System.loadLibrary("curl");
			//加载基本函数库
			System.loadLibrary("BasicSDK_share");
			
		}catch(UnsatisfiedLinkError e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Lock object guarding the first creation of the singleton; it is used nowhere else.
	 */
	private static Object key = new Object();
	
	private static DeLanSDK instance = null;
	/**
	 * Double-checked creation. The outer test skips the lock once an instance exists, and the
	 * inner test stops two threads that both saw null from building two instances. The context
	 * argument is used only on the very first call; later calls return the same object whatever
	 * context they pass.
	 */
	public static DeLanSDK getInstance(Context context)
	{
		if(instance == null)
		{
			synchronized(key)
			{
				if(instance == null)
				{
					instance = new DeLanSDK(context);
				}
			}
		}
	
		return instance;
	}
	
///////////////////////////////////////////////////////////////////////////////////////
//
//****************************连接DeLan服务器*************************************
//返回值：0表示成功，其它值表示错误码
///////////////////////////////////////////////////////////////////////////////////////
	public void connect(final String url,final String appId,final String appKey,final  ResponseMethod<Object> response)
	{
		// Connects the handle to the server at url with the app id and key. Only a return of 0
		// counts as success, delivered as success(0, null); any other value goes to failure
		// unchanged.
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {

			@Override
			protected void doTask() {
				int iRet = basicObj.bsdk_connect(sdkfd, url, appId, appKey);
				
				if(iRet == 0)
				{
					response.success(iRet, null);
				}
				else
				{
					response.failure(iRet);
				}
			}
		});
	}
	
///////////////////////////////////////////////////////////////////////////////////////
//
// ***************************断开与服务器的连接***********************************
//参数说明：无
//返回值：0表示成功，其它值表示错误码
///////////////////////////////////////////////////////////////////////////////////////
	public void diconnect(final ResponseMethod<Object> response)
	{
		// Closes the server connection on sdkfd. The stored userId and its preference are left
		// untouched, so user-scoped calls after a reconnect still pass the old id.
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {

			@Override
			protected void doTask() {
				int iRet = basicObj.bsdk_disconnect(sdkfd);
				if(iRet == 0)
				{
					response.success(iRet, null);
				}
				else
				{
					response.failure(iRet);
				}
			}});
	}
	
///////////////////////////////////////////////////////////////////////////////////////
//
// ****************************用户登录*********************************************
//username:登录用户名
//password:登录用户密码
//返回值:0表示成功，其它值表示错误码
///////////////////////////////////////////////////////////////////////////////////////	
	public void login(final String username,final String password,final String code,final  ResponseMethod<Object> response)
	{

		// Unlike most calls, login treats any non-negative return as success, because that value
		// is the user id. A return of 7 stores 7 in userId and in the preference and reports
		// success(0, null), while -3 is passed to failure unchanged. The code argument is
		// forwarded as given.
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {

			@Override
			protected void doTask() {
				int iRet = basicObj.bsdk_login(sdkfd, username, password, code);
				if(iRet >= 0)
				{
					userId = iRet;
					SharePreferenceUtil.put(hostContext, "userId", userId);
					response.success(0, null);
				}
				else
				{
					response.failure(iRet);
				}
			}});
	
	}

	
///////////////////////////////////////////////////////////////////////////////////////
//
//***************************用户退出**********************************************
//userID:由login函数登录成功后返回的userID号
//返回值:0表示成功，其它值表示错误码
///////////////////////////////////////////////////////////////////////////////////////	
	public void logout(final  ResponseMethod<Object> response)
	{

		// Logs out with the in-memory userId only and does not reload from the preference. After a
		// process restart without a new login, this call therefore passes -1.
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {

			@Override
			protected void doTask() {
				int iRet = basicObj.bsdk_logout(userId);
				if(iRet == 0)
				{
					// Both the preference and the field must be cleared. If only the field were
					// cleared, the next user-scoped task would reload the old id from the
					// preference.
					SharePreferenceUtil.put(hostContext, "userId", -1);
					userId = -1;
					response.success(iRet, null);
				}
				else
				{
					response.failure(iRet);
				}
			}});
		
	}

	
///////////////////////////////////////////////////////////////////////////////////////
//
//****************************发送数据********************************************
// data :发送给云端或外设的数据
//实际使用过程中，可使用com.ixralin.java.Util.XMLProduct类中的packageParmasData函数来生成发往云端的数据
// deviceSerial：设备唯一标识，发往云端时，该参数可传空;发往外设时，该参数表示外设的唯一识别码
//返回值:0表示成功，否则返回云端或网关或外设端设备的返回值
///////////////////////////////////////////////////////////////////////////////////////
	public void send(final int cmd,final byte[]data, final String deviceSerial,final  ResponseMethod<ResponseObject> response)
	{
		// Sends a raw payload for cmd, either to the cloud or to the device named by deviceSerial.
		// data must be non-null, since its length is read. Success needs both a zero native return
		// and a zero retCode. The callback then receives the shared objResponse itself, so its
		// fields change when the next data-returning task resets them.
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {

			@Override
			protected void doTask() {
				// Reset before the call so a result left by an earlier task cannot be mistaken for
				// this one; if nothing is written, the read below sees BSDK_ERROR_UNDEFINE.
				objResponse.retCmd = -1;
				objResponse.retCode = DataConstant.BSDK_ERROR_UNDEFINE;
				objResponse.retData = null;
				
				// Lazy restore of the stored login; if nothing is stored, the -1 default goes to
				// the native call and the outcome is decided there.
				if(userId == -1)
				{
					userId = (Integer) SharePreferenceUtil.get(hostContext, "userId", -1);
				}
				
				int iRet =  basicObj.bsdk_send(userId, cmd, data, data.length, deviceSerial);
				if(iRet == 0)
				{
					if(objResponse.retCode == 0)
					{
						response.success(iRet , objResponse);
					}
					else
					{
						// A zero native return with a non-zero retCode means the request went
						// through but was rejected; that retCode is what failure receives.
						response.failure(objResponse.retCode);
					}
				}
				else
				{
					response.failure(iRet);
				}
			}});
		
	}
///////////////////////////////////////////////////////////////////////////////////////
//
//****************************获取设备列表*****************************************
//
///////////////////////////////////////////////////////////////////////////////////////
	public void obtainDeviceList(final  ResponseMethod<List<SmartDevice>> response)
	{

		// Three-stage check: the native return, then retCode, then SDKFunctions.parseDeviceList
		// filling devList from retData. The first stage that yields non-zero supplies the failure
		// code; only when all three are 0 is the filled list delivered.
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {

			@Override
			protected void doTask() {
				if(userId == -1)
				{
					userId = (Integer) SharePreferenceUtil.get(hostContext, "userId", -1);
				}
				
				objResponse.retCmd = -1;
				objResponse.retCode = DataConstant.BSDK_ERROR_UNDEFINE;
				objResponse.retData = null;
				
				int iRet = basicObj.bsdk_obtainDeviceList(userId);
				if(iRet == 0)
				{
					if(objResponse.retCode == 0)
					{
						List<SmartDevice> devList = new ArrayList<SmartDevice>();
						int iRetDev = SDKFunctions.parseDeviceList(objResponse.retData, devList);
						if(iRetDev == 0)
						{
							response.success(0, devList);
						}
						else
						{
							response.failure(iRetDev);
						}
					}
					else
					{
						response.failure(objResponse.retCode);
					}
				}
				else
				{
					response.failure(iRet);
				}
			}});
	
	}

///////////////////////////////////////////////////////////////////////////////////////
//
//****************************注册一个新用户***************************************
//返回值：0表示成功
///////////////////////////////////////////////////////////////////////////////////////
	public void registerUser(final String username,final String password,final String mobile,final String code,final  String email,
						final String invteCode,final  ResponseMethod<Object> response)
	{
		// Registration runs on sdkfd because no user is logged in yet. Only the native code is
		// reported, and no user id is stored.
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {

			@Override
			protected void doTask() {
				int iRet = basicObj.bsdk_registerUser(sdkfd, username, password, mobile, code, email,invteCode);
				if(iRet == 0)
				{
					response.success(iRet, null);
				}
				else
				{
					response.failure(iRet);
				}
			}});
		
	}

///////////////////////////////////////////////////////////////////////////////////////
//
//****************************修改用户密码********************************************
//返回值：0表示成功
///////////////////////////////////////////////////////////////////////////////////////
	public void modifyUserPwd(final String username, final String oldPassword,final  String newPassword,final  ResponseMethod<Object> response)
	{

		// Uses userId rather than sdkfd, passing username, the old password and the new password
		// as given.
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {

			@Override
			protected void doTask() {
				if(userId == -1)
				{
					userId = (Integer) SharePreferenceUtil.get(hostContext, "userId", -1);
				}
				
				int iRet = basicObj.bsdk_modifyUserPwd(userId, username, oldPassword, newPassword);
				if(iRet == 0)
				{
					response.success(iRet, null);
				}
				else
				{
					response.failure(iRet);
				}
			}});
	}

///////////////////////////////////////////////////////////////////////////////////////
//
//****************************修改设备名字********************************************
//
///////////////////////////////////////////////////////////////////////////////////////
	public void modifyDeviceName(final String newDeviceName,final  String deviceSerial,final  ResponseMethod<Object> response)
	{
		// Renames the device identified by deviceSerial for the current user.
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {

			@Override
			protected void doTask() {
				if(userId == -1)
				{
					userId = (Integer) SharePreferenceUtil.get(hostContext, "userId", -1);
				}
				
				// An empty name is rejected with BSDK_ERROR_PARAMS_EXCEPTION before any native
				// call. The return ends the task, so the callback fires only once.
				if(StringUtils.isEmpty(newDeviceName))
				{
					response.failure(DataConstant.BSDK_ERROR_PARAMS_EXCEPTION);
					return;
				}
				// The new name passes through CharTools.Utf8URLEncode before reaching the native
				// layer, while deviceSerial is sent as is.
				int iRet = basicObj.bsdk_modifyDeviceName(userId,CharTools.Utf8URLEncode(newDeviceName), deviceSerial);
				if(iRet == 0)
				{
					response.success(iRet, null);
				}
				else
				{
					response.failure(iRet);
				}
			}});
	
	}

///////////////////////////////////////////////////////////////////////////////////////
//newName:待修改的新名称，类型为：java.lang.String类型
//deviceSerial:待修改的设备ID号
//applianceSerial:待修改的子设备ID号
//****************************修改子设备名字******************************************
//
///////////////////////////////////////////////////////////////////////////////////////
	public void modifyApplianceName(final String newName,final  String deviceSerial,final String applianceSerial,final  ResponseMethod<Object> response)
	{

		// Renames the sub-device applianceSerial under deviceSerial, with the same empty-name
		// check and name encoding as modifyDeviceName.
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {

			@Override
			protected void doTask() {
				if(userId == -1)
				{
					userId = (Integer) SharePreferenceUtil.get(hostContext, "userId", -1);
				}
				
				if(StringUtils.isEmpty(newName))
				{
					response.failure(DataConstant.BSDK_ERROR_PARAMS_EXCEPTION);
					return;
				}
				
				int iRet = basicObj.bsdk_modifyApplianceName(userId, CharTools.Utf8URLEncode(newName), deviceSerial, applianceSerial);
				if(iRet == 0)
				{
					response.success(iRet, null);
				}
				else
				{
					response.failure(iRet);
				}
			}});
		
	}

///////////////////////////////////////////////////////////////////////////////////////
//
//****************************绑定设备**********************************************
//
///////////////////////////////////////////////////////////////////////////////////////
	public void bindDevice(final String deviceName,final  String deviceSerial,final  String devicePasswd,final  ResponseMethod<Object> response)
	{

		// Binds deviceSerial to the current user, with devicePasswd passed as given.
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {

			@Override
			protected void doTask() {
				if(userId == -1)
				{
					userId = (Integer) SharePreferenceUtil.get(hostContext, "userId", -1);
				}
				
				// Unlike the rename calls, an empty name is allowed here. It is sent as an empty
				// string, and only a non-empty name is URL-encoded.
				String deviceN = "";
				if(!StringUtils.isEmpty(deviceName))
				{
					deviceN = CharTools.Utf8URLEncode(deviceName);
				}
				
				int iRet = basicObj.bsdk_bindDevice(userId, deviceN, deviceSerial, devicePasswd);
				if(iRet == 0)
				{
					response.success(iRet, null);
				}
				else
				{
					response.failure(iRet);
				}
			}});
		
	}

///////////////////////////////////////////////////////////////////////////////////////
// **************************通过optkey绑定设备*************************************
//  optKey:设备绑定码
// 返回说明：0表示成功，否则返回错误码
///////////////////////////////////////////////////////////////////////////////////////
	public void asyncBindDeviceByKey(final int optKey,final  ResponseMethod<Object> response)
	{
		
		// Binds a device by a numeric key.
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {

			@Override
			protected void doTask() {
				// This local userId shadows the field and always comes from the preference,
				// ignoring the in-memory value; the field is neither read nor updated here.
				int userId = (Integer) SharePreferenceUtil.get(hostContext, "userId", -1);
				
				// Without a stored login, the task fails with BSDK_ERROR_NOT_LOGGED and skips the
				// native call. No other method in this class checks for a login before calling.
				if(userId == -1)
				{
					response.failure(DataConstant.BSDK_ERROR_NOT_LOGGED);
					return;
				}
				objResponse.retCmd = -1;
				objResponse.retCode = DataConstant.BSDK_ERROR_UNDEFINE;
				objResponse.retData = null;
				
				int iRet = basicObj.bsdk_asyncBindDeviceByKey(userId, optKey);
				if(iRet != 0)
				{
					response.failure(iRet);
				}
				else
				{
					if(objResponse.retCode == 0)
					{
						// On success, retCode (0 here) and the unparsed retData go straight to the
						// callback.
						response.success(objResponse.retCode, objResponse.retData);
					}
					else
					{
						response.failure(objResponse.retCode);
					}
				}
			}});
	
	}

///////////////////////////////////////////////////////////////////////////////////////
// ***************************解绑定设备******************************************
// deviceSerial:待解绑的设备ID号
// 返回说明：0表示成功，否则返回错误码
///////////////////////////////////////////////////////////////////////////////////////
	public void unbindDevice(final String deviceSerial,final  ResponseMethod<Object> response)
	{
		
		// Unbinds deviceSerial for the current user; only the native code is reported.
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {

			@Override
			protected void doTask() {
				if(userId == -1)
				{
					userId = (Integer) SharePreferenceUtil.get(hostContext, "userId", -1);
				}
				
				int iRet = basicObj.bsdk_unbindDevice(userId,deviceSerial);
				if(iRet == 0)
				{
					response.success(iRet, null);
				}
				else
				{
					response.failure(iRet);
				}
			}});
	
	}

///////////////////////////////////////////////////////////////////////////////////////
// **************************获得我分享出去的设备信息********************************
// 返回说明：0表示成功，否则返回错误码
///////////////////////////////////////////////////////////////////////////////////////
	public void obtainMineShare(final String deviceSerial,final  String applianceSerial,final  ResponseMethod<List<ShareUserBean>> response)
	{
		
		// Lists the shares made on deviceSerial and applianceSerial. parseMineShareList turns
		// retData into ShareUserBean entries, with the same three-stage check as obtainDeviceList.
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {

			@Override
			protected void doTask() {
				if(userId == -1)
				{
					userId = (Integer) SharePreferenceUtil.get(hostContext, "userId", -1);
				}
				
				objResponse.retCmd = -1;
				objResponse.retCode = DataConstant.BSDK_ERROR_UNDEFINE;
				objResponse.retData = null;
				
				int iRet = basicObj.bsdk_obtainMineShare(userId, deviceSerial, applianceSerial);
				if(iRet == 0)
				{
					if(objResponse.retCode == 0)
					{
						List<ShareUserBean> shareUsers = new ArrayList<ShareUserBean>();
						int iRetDev = SDKFunctions.parseMineShareList(objResponse.retData, shareUsers);
						if(iRetDev == 0)
						{
							response.success(0, shareUsers);
						}
						else
						{
							response.failure(iRetDev);
						}
					}
					else
					{
						response.failure(objResponse.retCode);
					}
				}
				else
				{
					response.failure(iRet);
				}
			}});
		
	}

///////////////////////////////////////////////////////////////////////////////////////
// **************************获得别人分享给我的设备信息********************************
// 返回说明：0表示成功，否则返回错误码
///////////////////////////////////////////////////////////////////////////////////////
	public void obtainOthersShare(final  ResponseMethod<List<ShareDeviceBean>> response)
	{
		
		// Lists devices other users have shared with the current user. parseOtherShareList turns
		// retData into ShareDeviceBean entries, with the same three-stage check as
		// obtainDeviceList.
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {

			@Override
			protected void doTask() {
				if(userId == -1)
				{
					userId = (Integer) SharePreferenceUtil.get(hostContext, "userId", -1);
				}
				
				objResponse.retCmd = -1;
				objResponse.retCode = DataConstant.BSDK_ERROR_UNDEFINE;
				objResponse.retData = null;
				
				int iRet = basicObj.bsdk_obtainOthersShare(userId);
				if(iRet == 0)
				{
					if(objResponse.retCode == 0)
					{
						List<ShareDeviceBean> devList = new ArrayList<ShareDeviceBean>();
						int iRetDev = SDKFunctions.parseOtherShareList(objResponse.retData, devList);
						if(iRetDev == 0)
						{
							response.success(0, devList);
						}
						else
						{
							response.failure(iRetDev);
						}
					}
					else
					{
						response.failure(objResponse.retCode);
					}
				}
				else
				{
					response.failure(iRet);
				}
			}});
		
	}

///////////////////////////////////////////////////////////////////////////////////////
// ***************************添加设备用户****************************************
// toUser:被分享用户名
// deviceSerial:设备ID号
// applianceSerial:子设备ID号
// shareType:分享级别
// endTime:分享用户的过期时间
// 返回说明：0表示成功，否则返回错误码
///////////////////////////////////////////////////////////////////////////////////////
	public void addShare(final String toUser,final  String deviceSerial,final String applianceSerial,final  int shareType,
						final String startTime,final  String endTime,final  ResponseMethod<Object> response)
	{

		// Shares a device or sub-device with toUser. The native call takes an extra trailing
		// string, passed here as an empty string; shareType, startTime and endTime go through
		// unchecked.
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {

			@Override
			protected void doTask() {
				if(userId == -1)
				{
					userId = (Integer) SharePreferenceUtil.get(hostContext, "userId", -1);
				}
				int iRet = basicObj.bsdk_addShare(userId,toUser, deviceSerial, applianceSerial, shareType, startTime, endTime,"");
				if(iRet == 0)
				{
					response.success(iRet, null);
				}
				else
				{
					response.failure(iRet);
				}
			}});
		
	}

	public void addShareEx(final String toUser,final  String deviceSerial,final String applianceSerial,final  int shareType,
						final String startTime,final  String endTime,final  int shareMode,final  ResponseMethod<Object> response)
	{
		
		// Same as addShare, with shareMode passed through before the same empty trailing string.
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {

			@Override
			protected void doTask() {
				if(userId == -1)
				{
					userId = (Integer) SharePreferenceUtil.get(hostContext, "userId", -1);
				}
				
				int iRet = basicObj.bsdk_addShareEx(userId,toUser, deviceSerial, applianceSerial, shareType, startTime, endTime,shareMode,"");
				if(iRet == 0)
				{
					response.success(iRet, null);
				}
				else
				{
					response.failure(iRet);
				}
			}});
		
	}

///////////////////////////////////////////////////////////////////////////////////////
// ***************************删除设备用户****************************************
// shareId:要删除的分享用户的ID号。
// 返回说明：0表示成功，否则返回错误码
///////////////////////////////////////////////////////////////////////////////////////
	public void delShare(final String shareId,final  ResponseMethod<Object> response)
	{
		// Removes the share identified by shareId; only the native code is reported.
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {

			@Override
			protected void doTask() {
				if(userId == -1)
				{
					userId = (Integer) SharePreferenceUtil.get(hostContext, "userId", -1);
				}
				
				int iRet = basicObj.bsdk_delShare(userId, shareId);
				if(iRet == 0)
				{
					response.success(iRet, null);
				}
				else
				{
					response.failure(iRet);
				}
			}});
		
	}

///////////////////////////////////////////////////////////////////////////////////////
// ***************************查詢天气信息****************************************
// 返回说明：0-成功，其它-参考接口文档
///////////////////////////////////////////////////////////////////////////////////////
	public void queryWeather(final String province,final  String city,final String district ,final  ResponseMethod<WeatherBean> response)
	{
		// Uses sdkfd, so no login is needed. parseWeather fills a single WeatherBean, and the bean
		// is delivered only if the native return, retCode and parse result are all 0.
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {

			@Override
			protected void doTask() {
				objResponse.retCmd = -1;
				objResponse.retCode = DataConstant.BSDK_ERROR_UNDEFINE;
				objResponse.retData = null;
				
				int iRet = basicObj.bsdk_queryWeather(sdkfd, province, city, district);
				if(iRet == 0)
				{
					if(objResponse.retCode == 0)
					{
						WeatherBean weatherDict = new WeatherBean();
						int iRetDev = SDKFunctions.parseWeather(objResponse.retData, weatherDict);
						if(iRetDev == 0)
						{
							response.success(0, weatherDict);
						}
						else
						{
							response.failure(iRetDev);
						}
					}
					else
					{
						response.failure(objResponse.retCode);
					}
				}
				else
				{
					response.failure(iRet);
				}
			}});
		
	}

///////////////////////////////////////////////////////////////////////////////////////
// ***************************通过邮箱重置密码************************************
// 返回说明：0-成功，其它-参考接口文档
///////////////////////////////////////////////////////////////////////////////////////
	public void resetPasswordByEmail(final String userName,final  String email,final ResponseMethod<Object> response)
	{
		// Runs on sdkfd without a login; only the native code reaches the callback.
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {

			@Override
			protected void doTask() {
				int iRet = basicObj.bsdk_resetPasswordByEmail(sdkfd, userName, email);
				if(iRet == 0)
				{
					response.success(iRet, null);
				}
				else
				{
					response.failure(iRet);
				}
			}});
		
		
	}
	
///////////////////////////////////////////////////////////////////////////////////////
	//**************************通过邮箱重激活用户账户***********************************
	// userName:用户名
	// email:用户邮箱
	// 返回说明：0-成功，其它-参考接口文档
	///////////////////////////////////////////////////////////////////////////////////////
		public void reActiveByEmail(final String userName,final  String email,final  ResponseMethod<Object> response)
		{
			// Runs on sdkfd without a login; only the native code reaches the callback.
			taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {

				@Override
				protected void doTask() {
					int iRet = basicObj.bsdk_reActiveByEmail(sdkfd, userName, email);
					if(iRet == 0)
					{
						response.success(iRet, null);
					}
					else
					{
						response.failure(iRet);
					}
				}});
			
		}
	

///////////////////////////////////////////////////////////////////////////////////////
// ****************************APP版本更新******************************************
// packageName:系统分配给APP的应用包名
// 返回说明：0-成功，其它-参考接口文档
///////////////////////////////////////////////////////////////////////////////////////
	public void checkAppVersion(final String packageName,final  ResponseMethod<AppVersionBean> response)
	{
		// Checks the app version for packageName on sdkfd, so no login is needed.
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {

			@Override
			protected void doTask() {
				objResponse.retCmd = -1;
				objResponse.retCode = DataConstant.BSDK_ERROR_UNDEFINE;
				objResponse.retData = null;
				
				int iRet = basicObj.bsdk_checkAppVersion(sdkfd, packageName);
				// Folds a rejection carried in retCode into iRet so one test decides the outcome.
				// A native 0 with retCode 5 becomes iRet 5 and goes to failure. A native 0 with
				// retCode 0 reaches parseVersonInfo.
				if(iRet == 0 && objResponse.retCode != 0)
				{
					iRet = objResponse.retCode;
				}
				if(iRet == 0)
				{
					AppVersionBean bean = new AppVersionBean();
					
					int iRetdev = SDKFunctions.parseVersonInfo(objResponse.retData, bean);
					if(iRetdev == 0)
					{
						response.success(0, bean);
					}
					else
					{
						response.failure(iRetdev);
					}
					
				}
				else
				{
					response.failure(iRet);
				}
				
			}});
	
	}

//***************************网络测试，用以测试当前用户的网络状况*****************************
//返回说明：0-成功，其它-参考接口文档
	public void networkTest(final ResponseMethod<Object> response)
	{
		// Runs the network check on sdkfd; only the native code reaches the callback.
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {

			@Override
			protected void doTask() {
				int iRet = basicObj.bsdk_networkTest(sdkfd);
				if(iRet == 0)
				{
					response.success(iRet, null);
				}
				else
				{
					response.failure(iRet);
				}
			}});
		
	}

///////////////////////////////////////////////////////////////////////////////////////
// ******************获取图片验证码的接口*************************************************
// corpId: 公司ID
// operType:操作类型
// 返回说明：0-成功，其它-参考接口文档
///////////////////////////////////////////////////////////////////////////////////////
	public void obtainImageAuthCode(final String corpId,final  String operType,final  ResponseMethod<Object> response)
	{
		// Requests an image code for corpId and operType on sdkfd. Only the native code reaches
		// the callback, and no data is passed on.
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {

			@Override
			protected void doTask() {
				int iRet = basicObj.bsdk_obtainImageAuthCode(sdkfd, corpId, operType);
				if(iRet == 0)
				{
					response.success(iRet, null);
				}
				else
				{
					response.failure(iRet);
				}
			}});
		
	}

//***************************获取短信效验码*************************************************
// operType：操作类型
// phoneNumber:手机号
// imgCode:图片验证码
//返回说明：0-成功，其它-参考接口文档
	public void obtainSMSAuthCode(final int operType,final  String phoneNumber,final  String imgCode,final ResponseMethod<Object> response)
	{
		// operType is an int here but a String in obtainImageAuthCode; each is handed to its
		// native call as given, along with the phone number and the image code.
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {

			@Override
			protected void doTask() {
				int iRet = basicObj.bsdk_obtainSMSAuthCode(sdkfd, operType, phoneNumber, imgCode);
				if(iRet == 0)
				{
					response.success(iRet, null);
				}
				else
				{
					response.failure(iRet);
				}
			}});
	
	}

	
///////////////////////////////////////////////////////////////////////////////////////
// **************************通过手机重置密码****************************************
// 返回说明：0-成功，其它-参考接口文档
///////////////////////////////////////////////////////////////////////////////////////
	public void resetPasswordByPhone(final String userName,final  String newPasswd,final String phoneNumber,
			final  String verifyCode,final  ResponseMethod<Object> response)
	{
		// Resets the password on sdkfd with an SMS verify code; no login is needed, and only the
		// native code is reported.
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {

			@Override
			protected void doTask() {
				int iRet = basicObj.bsdk_resetPasswordByPhone(sdkfd, userName, newPasswd, phoneNumber, verifyCode);
				if(iRet == 0)
				{
					response.success(iRet, null);
				}
				else
				{
					response.failure(iRet);
				}
			}});
		
	}

//***************************修改手机号*************************************************
// userName:用户名
//password:用户密码
//phoneNumber:需要修改的手机号
//verifyCode：短信验证码
//返回说明：0-成功，其它-参考接口文档
	public void modiPhoneNumber(final String userName,final  String password,final  String phoneNumber,
								final  String verifyCode,final  ResponseMethod<Object> response)
	{
		// Changes the phone number for the current userId, sending the password and SMS code as
		// given.
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {

			@Override
			protected void doTask() {
				if(userId == -1)
				{
					userId = (Integer) SharePreferenceUtil.get(hostContext, "userId", -1);
				}
				
				int iRet = basicObj.bsdk_modiPhoneNumber(userId, userName, password, phoneNumber, verifyCode);
				if(iRet == 0)
				{
					response.success(iRet, null);
				}
				else
				{
					response.failure(iRet);
				}
			}});
		
	}

///////////////////////////////////////////////////////////////////////////////////////
	// ***************************获取用户信息****************************************
	// 返回说明：0-成功，其它-参考接口文档和错误码表
	///////////////////////////////////////////////////////////////////////////////////////
		public void obtainUserInfo(final  ResponseMethod<UserBean> response)
		{
			// Same three-stage check as obtainDeviceList. parseUserInfo fills one UserBean from
			// retData.
			taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {

				@Override
				protected void doTask() {
					if(userId == -1)
					{
						userId = (Integer) SharePreferenceUtil.get(hostContext, "userId", -1);
					}
					
					objResponse.retCmd = -1;
					objResponse.retCode = DataConstant.BSDK_ERROR_UNDEFINE;
					objResponse.retData = null;
					
					int iRet = basicObj.bsdk_obtainUserInfo(userId);
					if(iRet == 0)
					{
						if(objResponse.retCode == 0)
						{
							UserBean userInfo = new UserBean();
							int iRetDev = SDKFunctions.parseUserInfo(objResponse.retData, userInfo);
							if(iRetDev == 0)
							{
								response.success(0, userInfo);
							}
							else
							{
								response.failure(iRetDev);
							}
						}
						else
						{
							response.failure(objResponse.retCode);
						}
					}
					else
					{
						response.failure(iRet);
					}
				}});
			
		}

///////////////////////////////////////////////////////////////////////////////////////
	// ***************************获取用户信息是否全****************************************
	// 返回说明：0-信息完整，其它不完整，具体不完整项的值，请查文档异步回调接口中的内容进行分析！
	///////////////////////////////////////////////////////////////////////////////////////
		public int checkUserInfoIntact()
		{
			// Runs on the caller's thread rather than through the task queue. It returns the
			// native code directly, blocking for as long as bsdk_checkUserInfoIntact takes, and
			// still restores userId from the preference first.
			if(userId == -1)
			{
				userId = (Integer) SharePreferenceUtil.get(hostContext, "userId", -1);
			}
			
			return basicObj.bsdk_checkUserInfoIntact(userId);
		}

///////////////////////////////////////////////////////////////////////////////////////
	// *************************修改用户信息*********************************************
	// password:用户登陆密码
	// userInfo:待修改的用户信息
	// 返回说明：0-成功，其它-参考错误码表
	///////////////////////////////////////////////////////////////////////////////////////
		public void modiUserInfo(final String password,final HashMap<String, Object> userInfo,final  ResponseMethod<Object> response)
		{
			// Updates the current user's profile, with the password sent alongside.
			taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {

				@Override
				protected void doTask() {
					if(userId == -1)
					{
						userId = (Integer) SharePreferenceUtil.get(hostContext, "userId", -1);
					}
					
					// The map is packed by XMLProduct.packageParmasData under the function name
					// modUseInfo and sent as a String.
					String usInfo = XMLProduct.packageParmasData("modUseInfo", userInfo);
					int iRet = basicObj.bsdk_modiUserInfo(userId, password, usInfo);
					if(iRet == 0)
					{
						response.success(iRet, null);
					}
					else
					{
						response.failure(iRet);
					}
				}});
		}

///////////////////////////////////////////////////////////////////////////////////////
		// *************************修改用户头像*********************************************
		// picType:用户的头像格式
		// picBuf:头像数据
		// 返回说明：0-成功，其它-参考错误码表
		///////////////////////////////////////////////////////////////////////////////////////
		public void updateUserAvatar(final String picType,final  byte[]picBuf,final  ResponseMethod<Object> response)
		{
			// picBuf must be non-null, since its length is passed with it.
			taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {

				@Override
				protected void doTask() {
					if(userId == -1)
					{
						userId = (Integer) SharePreferenceUtil.get(hostContext, "userId", -1);
					}
					
					int iRet = basicObj.bsdk_updateUserAvatar(userId, picType, picBuf, picBuf.length);
					if(iRet == 0)
					{
						response.success(iRet, null);
					}
					else
					{
						response.failure(iRet);
					}
				}});
		}
///////////////////////////////////////////////////////////////////////////////////////
	// *************************修改成员头像*********************************************
	// picType:头像格式
	// picBuf:头像数据
	// 返回说明：0-成功，其它-参考错误码表
	///////////////////////////////////////////////////////////////////////////////////////
	public void updateMemberAvatar(final int indexValue,final String indexName,final String funName,
					final String picType,final byte[] picBuf,final  ResponseMethod<Object> response)
	{
		// indexValue, indexName and funName are forwarded as given to select whose avatar changes.
		// picBuf must be non-null for the same reason as in updateUserAvatar.
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {

			@Override
			protected void doTask() {
				if(userId == -1)
				{
					userId = (Integer) SharePreferenceUtil.get(hostContext, "userId", -1);
				}
				
				int iRet = basicObj.bsdk_updateMemberAvatar(userId, indexValue, indexName, funName, picType, picBuf, picBuf.length);
				if(iRet == 0)
				{
					response.success(iRet, null);
				}
				else
				{
					response.failure(iRet);
				}
			}});
	}

///////////////////////////////////////////////通用接口///////////////////////////////////////////
	public void commonSend(final String uri,final String funcName,final String uriParams,final HashMap<String, Object> dataDict,final byte[]datas,final  ResponseMethod<ResponseObject> response)
	{
		// Generic request to uri and funcName, taking either pre-built bytes or a map to pack.
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {

			@Override
			protected void doTask() {
				if(userId == -1)
				{
					userId = (Integer) SharePreferenceUtil.get(hostContext, "userId", -1);
				}
				
				objResponse.retCmd = -1;
				objResponse.retCode = DataConstant.BSDK_ERROR_UNDEFINE;
				objResponse.retData = null;
				
				byte[] pDatBuf=null; 
				// Raw datas take precedence. Only when it is null is dataDict packed into XML
				// under funcName and turned into bytes with the platform default charset.
				if(datas == null)
				{
					pDatBuf = XMLProduct.packageParmasData(funcName, dataDict).getBytes();
				}
				else
				{
					pDatBuf = datas;
				}
				int iRet = basicObj.bsdk_commonSend(userId, uri, funcName, uriParams, pDatBuf, pDatBuf.length);
				if(iRet == 0)
				{
					// The reply counts as XML only if its text starts with "<?xml"; retCode and
					// parseResultCode must then both be 0. Any other reply is reported as success
					// even with a non-zero retCode, so the caller must inspect objResponse itself.
					String result = new String(objResponse.retData);
					
					if(result.startsWith("<?xml"))
					{
						if(objResponse.retCode == 0)
						{
							int iRetDev = SDKFunctions.parseResultCode(objResponse.retData);
							if(iRetDev == 0)
							{
								response.success(0, objResponse);
							}
							else
							{
								response.failure(iRetDev);
							}
						}
						else
						{
							response.failure(objResponse.retCode);
						}
					}
					else
					{
						response.success(0, objResponse);
					}
					
				}
				else
				{
					response.failure(iRet);
				}
			}});
	}

	public void commonSendUnLogin(final String uri,final String funcName,final String uriParams,final HashMap<String, Object> dataDict,final  ResponseMethod<ResponseObject> response)
	{
		// Sends on sdkfd, so no login is needed, and always packs dataDict. Unlike commonSend, it
		// checks retCode and parseResultCode for every reply, XML or not.
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {

			@Override
			protected void doTask() {
				if(userId == -1)
				{
					userId = (Integer) SharePreferenceUtil.get(hostContext, "userId", -1);
				}
				
				objResponse.retCmd = -1;
				objResponse.retCode = DataConstant.BSDK_ERROR_UNDEFINE;
				objResponse.retData = null;
				
				// Packed with the platform default charset, as in commonSend's map branch.
				byte[] pDatBuf = XMLProduct.packageParmasData(funcName, dataDict).getBytes();
				
				int iRet = basicObj.bsdk_commonSendUnLogin(sdkfd, uri, funcName, uriParams, pDatBuf, pDatBuf.length);
				if(iRet == 0)
				{

					if(objResponse.retCode == 0)
					{
						int iRetDev = SDKFunctions.parseResultCode(objResponse.retData);
						if(iRetDev == 0)
						{
							response.success(0, objResponse);
						}
						else
						{
							response.failure(iRetDev);
						}
					}
					else
					{
						response.failure(objResponse.retCode);
					}
				}
				else
				{
					response.failure(iRet);
				}
			}});
	}
	
	/**
	 * Synchronous helper: parseCommonSend fills retDict from data and its code is returned
	 * unchanged, for use on the retData delivered by commonSend.
	 */
	public int parseCommonResult(byte[] data,List<HashMap<String, Object>> retDict)
	{
		return SDKFunctions.parseCommonSend(data,retDict);
	}

	/**
	 * Fixed endpoint and function name with empty uriParams. Passing null for datas makes
	 * commonSend pack adviseInfo as XML.
	 */
	public void submitAdvise(final HashMap<String, Object> adviseInfo,final  ResponseMethod<ResponseObject> response)
	{
		commonSend("/service/general/advise", "submitOpinion","",adviseInfo,null,response);
	}
	
	
	///////////////////////////////////////////////校验短信验证码///////////////////////////////////////////
	public void bsdkVerifySmsCode(final String phoneNumber,final  String smsCode,final  ResponseMethod<ResponseObject> response)
	{
		// Declared for ResponseObject but always delivers null data; success carries only the
		// native code.
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {

			@Override
			protected void doTask() {
				int iRet = basicObj.bsdk_verifySmsCode(sdkfd, phoneNumber, smsCode);
				if(iRet == 0)
				{
					response.success(iRet, null);
				}
				else
				{
					response.failure(iRet);
				}
			}});
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////////
	//**************************************升级检测接口***********************************************
	// deviceSerial:设备ID号
	// deviceMode:设备型号
	// deviceSoftVer:当前设备软件版本号
	// 成功时通过回调返回获取到的最新升级版本
	//返回说明：0-成功，其它-参考错误码表
	public void bsdkCheckDeviceNewVersion(final String deviceSerial,final  String deviceMode,
										final  String deviceSoftVer,final  ResponseMethod<String> response)
	{
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {

			@Override
			protected void doTask() {
				if(userId == -1)
				{
					userId = (Integer) SharePreferenceUtil.get(hostContext, "userId", -1);
				}
				
				// The native call writes the version into this 10-byte buffer. new String then
				// trim drops trailing zero bytes: the bytes of "2.1.5" followed by five zeros give
				// "2.1.5". The bytes are decoded with the platform default charset.
				byte[] newVersion = new byte[10];
				int iRet = basicObj.bsdk_checkDeviceNewVersion(userId, deviceSerial, deviceMode, deviceSoftVer, newVersion);
				
				if(iRet == 0)
				{
					response.success(iRet, new String(newVersion).trim());
				}
				else
				{
					response.failure(iRet);
				}
				
			}});
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// **************************************执行升级动作*********************************************************
	//deviceSerial:设备ID号
	public void bsdkTriggerDeviceUpgrade(final String deviceSerial,final  ResponseMethod<ResponseObject> response)
	{
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {

			@Override
			protected void doTask() {
				if(userId == -1)
				{
					userId = (Integer) SharePreferenceUtil.get(hostContext, "userId", -1);
				}
				// Starts the upgrade on deviceSerial for the current user; the result is only the
				// native code, and the callback gets null data.
				int iRet = basicObj.bsdk_triggerDeviceUpgrade(userId, deviceSerial);
				
				if(iRet == 0)
				{
					response.success(iRet, null);
				}
				else
				{
					response.failure(iRet);
				}
			}});
	}

	
	//***************************第三方登录*************************************************
	// loginAccountType:第三方登录的账户类型
	// loginAuthID：第三方登录的校验ID号
	// loginAuthCode:第三方登录成功后返回的校验码
	//返回说明：0-成功，其它-参考错误码表
	public void loginWithThird(final String loginAccountType,final  String loginAuthID,
									final  String loginAuthCode,final  ResponseMethod<ResponseObject> response)
	{
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {

			@Override
			protected void doTask() {
				// loginAccountType must be a decimal integer string: Integer.parseInt turns "2"
				// into 2. A non-numeric value throws NumberFormatException inside the task, so
				// neither success nor failure is called.
				int iRet = basicObj.bsdk_loginWithThird(sdkfd, Integer.parseInt(loginAccountType), loginAuthID, loginAuthCode);
				
				// As with login, a non-negative return is the user id. It is stored in the field
				// and the preference, and success reports 0 rather than the id.
				if(iRet >= 0)
				{
					userId = iRet;
					SharePreferenceUtil.put(hostContext, "userId", userId);
					
					response.success(0, null);
				}
				else
				{
					response.failure(iRet);
				}
			}});
		
	
		
	}
}
