/*
 * Singleton front end for device setup: WiFi link configuration, device scanning, binding-key
 * retrieval and AP-mode binding, all through BasicSDK's native calls. The constructor loads the
 * native libraries, registers this object with BasicSDK, initialises the SDK and opens one handle
 * used by most calls. Each public operation submits a high-priority Task to TaskManager, runs the
 * native steps there and reports through ResponseMethod. Request/reply calls read their outcome
 * from objResponse, which receive_callback fills. Scan and configuration discoveries reach the
 * listener stored by the matching start method until the matching stop clears it.
 */
package com.ixralin.ConfigSDK;

import android.content.Context;
import android.location.Location;

import com.ixralin.BasicSDK.BasicSDK;
import com.ixralin.BasicSDK.ConfigResponseDevice;
import com.ixralin.BasicSDK.DataConstant;
import com.ixralin.BasicSDK.ResponseMethod;
import com.ixralin.BasicSDK.ResponseObject;
import com.ixralin.BasicSDK.ScanningResponseDevice;
import com.ixralin.Charset.Hex;
import com.ixralin.Charset.StringUtils;
import com.ixralin.Encrypt.MD5;
import com.ixralin.app.Util.NetUtil;
import com.ixralin.app.Util.SharePreferenceUtil;
import com.ixralin.bean.SmartDevice;
import com.ixralin.task.Task;
import com.ixralin.task.TaskManager;
import com.ixralin.xml.parser.SDKFunctions;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceConfigSDK {

	/**
	 * Stays -1 until the constructor stores the handle from bsdk_open.
	 */
	private int sdkfd = -1;
	private BasicSDK basicObj = null;
	private TaskManager taskManager;

	private static DeviceConfigSDK instance;
	private static Object key = new Object();

	/**
	 * Public because BasicSDK.receive_callback writes into it directly. It is shared by every task
	 * of this object.
	 */
	public ResponseObject objResponse;

	/**
	 * Set inside the link_start tasks and cleared only when link_stop closes successfully.
	 */
	private ConfigResponseDevice configResponse = null;
	private ScanningResponseDevice scanningResponse = null;
	private Context hostContext = null;

	/**
	 * The first caller's Context is kept; Context arguments on later calls are ignored.
	 */
	public static DeviceConfigSDK getInstance(Context context) {
		if (instance == null) {
			synchronized (key) {
				if (instance == null)
					instance = new DeviceConfigSDK(context);
			}
		}

		return instance;
	}

	private DeviceConfigSDK(Context context) {

		hostContext = context;
		// Must run before the native calls below, because JNI resolves them from these libraries.
		// A load failure is only printed, so the first native call would then throw
		// UnsatisfiedLinkError.
		loadLibrary();
		basicObj = BasicSDK.getInstance(this);
		basicObj.bsdk_init(1);
		sdkfd = basicObj.bsdk_open();

		// Seeded with the Unknown command and UNDEFINE code, so nothing reads as success before
		// the first reply.
		objResponse = new ResponseObject(DataConstant.BSDK_COMMAND_Unknown,
				DataConstant.BSDK_ERROR_UNDEFINE, null);

		taskManager = TaskManager.getInstance();
	}

	private void loadLibrary() {

		// All three loads share one try block, so a failure stops the libraries after it from
		// loading.
		try {
			System.loadLibrary("cares");
			System.loadLibrary("curl");
			System.loadLibrary("BasicSDK_share");
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
	}

	/**
	 * The listener is stored before the link is opened, so configuration callbacks can reach it as
	 * soon as starting succeeds. If open fails, the failure code is reported, start is skipped and
	 * the listener stays set.
	 */
	public void link_start(final String ssid, final String ssidPwd,
			final String cipherSuite, final int intervalTime,
			final ResponseMethod<Object> response,
			final ConfigResponseDevice devResponse) {
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			@Override
			protected void doTask() {
				configResponse = devResponse;

				int iRet = basicObj.bsdk_link_open(sdkfd);
				if (iRet != DataConstant.BSDK_ERROR_SUCCESS) {
					response.failure(iRet);
				} else {
					iRet = basicObj.bsdk_link_start(sdkfd, ssid, ssidPwd,
							cipherSuite, intervalTime);
					if (iRet == DataConstant.BSDK_ERROR_SUCCESS)
						response.success(iRet, null);
					else
						response.failure(iRet);
				}
			}

		});
	}

	/**
	 * 本地随机生成密钥
	 * 
	 * @param ssid
	 * @param ssidPwd
	 * @param cipherSuite
	 * @param intervalTime
	 * @param flag
	 * @param response
	 * @param devResponse
	 */
	public void link_startWithRandKey(final String ssid, final String ssidPwd,
			final String cipherSuite, final int intervalTime, final int flag,
			final ResponseMethod<Object> response,
			final ConfigResponseDevice devResponse) {
		// Same open-then-start sequence as link_start, with flag passed through to the native
		// start.
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			@Override
			protected void doTask() {
				configResponse = devResponse;

				int iRet = basicObj.bsdk_link_open(sdkfd);
				if (iRet != DataConstant.BSDK_ERROR_SUCCESS) {
					response.failure(iRet);
				} else {
					iRet = basicObj.bsdk_link_startWithRandKey(sdkfd, ssid,
							ssidPwd, cipherSuite, intervalTime, flag);
					if (iRet == DataConstant.BSDK_ERROR_SUCCESS)
						response.success(iRet, null);
					else
						response.failure(iRet);
				}
			}

		});
	}

	/**
	 * Close runs only if stop succeeded. The listener is cleared only on full success, so after a
	 * failure, configuration callbacks still reach the old listener.
	 */
	public void link_stop(final ResponseMethod<Object> response) {
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			@Override
			protected void doTask() {

				int iRet = basicObj.bsdk_link_stop(sdkfd);
				if (iRet != DataConstant.BSDK_ERROR_SUCCESS) {
					response.failure(iRet);
				} else {
					iRet = basicObj.bsdk_link_close(sdkfd);
					if (iRet == DataConstant.BSDK_ERROR_SUCCESS) {
						configResponse = null;
						response.success(iRet, null);
					} else
						response.failure(iRet);
				}
			}

		});
	}

	/**
	 * Mirrors link_start, using the scan listener and the scan open/start calls.
	 */
	public void scan_start(final String devBrandID, final String devType,
			final ResponseMethod<Object> response,
			final ScanningResponseDevice devResponse) {
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			@Override
			protected void doTask() {
				scanningResponse = devResponse;

				int iRet = basicObj.bsdk_scan_open(sdkfd);
				if (iRet != DataConstant.BSDK_ERROR_SUCCESS) {
					response.failure(iRet);
				} else {
					iRet = basicObj.bsdk_scan_start(sdkfd, devBrandID, devType);
					if (iRet == DataConstant.BSDK_ERROR_SUCCESS)
						response.success(iRet, null);
					else
						response.failure(iRet);
				}
			}

		});
	}

	/**
	 * Mirrors link_stop: the scan listener is cleared only when both stop and close succeed.
	 */
	public void scan_stop(final ResponseMethod<Object> response) {
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			@Override
			protected void doTask() {

				int iRet = basicObj.bsdk_scan_stop(sdkfd);
				if (iRet != DataConstant.BSDK_ERROR_SUCCESS) {
					response.failure(iRet);
				} else {
					iRet = basicObj.bsdk_scan_close(sdkfd);
					if (iRet == DataConstant.BSDK_ERROR_SUCCESS) {
						scanningResponse = null;
						response.success(iRet, null);
					} else
						response.failure(iRet);
				}
			}

		});
	}

	/**
	 * 创建Smartlink参数格式JSON数据
	 * 
	 * @param ssid
	 * @param password
	 * @param locAddr
	 * @param randKey
	 * @param dstAddr
	 * @param dstPort
	 * @param response
	 */
	public void bsdk_setWifiLinkParams(final String ssid,
			final String password, final String locAddr,
			final String randKey, final String dstAddr, final String dstPort,
			final ResponseMethod<Object> response) {

		// Built on the caller's thread. dstAddr and dstPort are added only when not empty; for
		// example, dstPort "" produces no dstPort key. A JSONException is only printed, so
		// whatever was added so far is still sent.
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("wifiSSID", ssid);
			jsonObject.put("wifiPawd", password);
			jsonObject.put("locAddr", locAddr);
			jsonObject.put("randKey", randKey);
			if (!StringUtils.isEmpty(dstAddr))
				jsonObject.put("dstAddr", dstAddr);
			if (!StringUtils.isEmpty(dstPort))
				jsonObject.put("dstPort", dstPort);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		final String netLinkParams = jsonObject.toString();

		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			@Override
			protected void doTask() {

				int iRet = basicObj.bsdk_setWifiLinkParams(sdkfd,
						netLinkParams);
				if (iRet != DataConstant.BSDK_ERROR_SUCCESS) {
					response.failure(iRet);
				} else {
					response.success(iRet, null);
				}
			}

		});
	}

	/**
	 * 通过指定的ssid和wifi_password获取绑定设备的APP属主标识
	 * 
	 * @param ssid
	 * @param password
	 * @param response
	 */
	public void bsdk_obtainAsyncBindDeviceKey(final String ssid,
			final String password, final ResponseMethod<Object> response) {

		// Stay 0.0 when no last known location is available.
		double longitude = 0.0;
		double latitude = 0.0;

		// 获取位置信息
		DeviceLocation devLocation = new DeviceLocation(hostContext);
		Location location = devLocation.lastKnownLocation;
		if (location != null) {
			longitude = location.getLongitude();
			latitude = location.getLatitude();
		}

		// The SSID and local IP are sent as hex of their default-charset bytes, and the password
		// as its MD5 string. A null ssid or password fails here on the caller's thread, before any
		// task is queued.
		final String params = "<request funName=\"getBindRandomKey\">"
				+ "<params ssid=\""
				+ Hex.byte2HexStr(ssid.getBytes())
				+ "\" passwd=\""
				+ MD5.getMD5String(password)
				+ "\" ip=\""
				+ Hex.byte2HexStr(NetUtil.getLocalIPAddress(hostContext)
						.getBytes())
				+ "\" port=\""
				+ Hex.byte2HexStr("20087".getBytes())
				+ "\" longitude=\""
				+ longitude
				+ "\" latitude=\""
				+ latitude
				+ "\" gps_height=\"0\" areaCode=\"\"/></request>";

		// 启动线程任务
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			@Override
			protected void doTask() {

				// Reads the stored userId with a default of -1. A value of -1 fails with
				// BSDK_ERROR_NOT_LOGGED before any native call.
				int userId = (Integer) SharePreferenceUtil.get(hostContext,
						"userId", -1);
				if (userId == -1) {
					response.failure(DataConstant.BSDK_ERROR_NOT_LOGGED);
					return;
				}

				// Cleared before the call so that a reply left over from an earlier command cannot
				// be mistaken for this one.
				objResponse.retCmd = -1;
				objResponse.retCode = DataConstant.BSDK_ERROR_UNDEFINE;
				objResponse.retData = null;

				// The userId, not sdkfd, goes in the first argument.
				int iRet = basicObj.bsdk_obtainAsyncBindDeviceKey(userId,
						params);
				if (iRet != DataConstant.BSDK_ERROR_SUCCESS) {
					response.failure(iRet);
				} else {
					// A native return of 0 is not enough. The reply code that receive_callback set
					// during the call decides the outcome, and parseBindDeviceKey turns the reply
					// bytes into the key passed to success.
					if (objResponse.retCode == DataConstant.BSDK_ERROR_SUCCESS) {
						String bindDeviceKey = SDKFunctions
								.parseBindDeviceKey(objResponse.retData);
						response.success(iRet, bindDeviceKey);
					} else {
						response.failure(objResponse.retCode);
					}
				}
			}

		});
	}

	/**
	 * 通过指定设备的序列号和密码自动绑定到该设备并配置到指定的wifi无线路由器上
	 * 
	 * @param ssid
	 * @param password
	 * @param device
	 * @param devicePwd
	 */
	public void apConfigWithSSID(final String ssid, final String password,
			final SmartDevice device, final String devicePwd,
			final ResponseMethod<Object> response) {
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			@Override
			protected void doTask() {

				// Validation happens inside the task, so bad arguments are reported through
				// response rather than thrown to the caller.
				if (ssid == null || ssid.length() == 0) {
					response.failure(DataConstant.BSDK_ERROR_PARAMS_EXCEPTION);
					return;
				}
				if (device == null || device.devSerial.length() == 0
						|| device.devIPAddress.length() == 0) {
					response.failure(DataConstant.BSDK_ERROR_PARAMS_EXCEPTION);
					return;
				}

				// 连接设备
				String strAddr = "tcp://" + device.devIPAddress + ":"
						+ device.devServicePort;
				int retErr = basicObj.bsdk_connect(sdkfd, strAddr, "1000",
						"2f39d871a38a4841aab3be3837e39cf4");
				// Any connect error is reported as CONNECTION_FAILED (-10), not as the native
				// code.
				if (retErr != DataConstant.BSDK_ERROR_SUCCESS) {
					// 设备连接失败！
					response.failure(DataConstant.BSDK_ERROR_CONNECTION_FAILED);
					return;
				}

				// 登录设备
				int usrid = basicObj.bsdk_login(sdkfd, device.devSerial,
						devicePwd, null);
				// A negative value means login failed; the connection is closed before
				// LOGIN_FAILED (-8) is reported.
				if (usrid < 0) {
					// 设备登录失败！
					basicObj.bsdk_disconnect(sdkfd);
					response.failure(DataConstant.BSDK_ERROR_LOGIN_FAILED);
					return;
				}

				// The SSID goes in as hex, while the password is XML-escaped so that quotes or
				// ampersands cannot break the attribute. For example, a"b becomes a&quot;b.
				String wifiName = Hex.byte2HexStr(ssid.getBytes());

				// 绑定设备并配置到指定的WIFI
				String setWifiXml = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n"
						+ "<request ver=\"2\" cmd=\"8\">\n"
						+ "    <item "
						+ "name=\""
						+ wifiName
						+ "\""
						+ " sec=\"\""
						+ " pwd=\""
						+ escapeXmlAttribute(password)
						+ "\""
						+ " pin=\"0\" />\n"
						+ "</request>";

				objResponse.retCmd = -1;
				objResponse.retCode = DataConstant.BSDK_ERROR_UNDEFINE;
				objResponse.retData = null;

				byte[] data = setWifiXml.getBytes();
				// Every exit after a successful login logs out first and then disconnects.
				retErr = basicObj.bsdk_send(usrid, 1, data, data.length,
						"bizId=1001");
				if (retErr != DataConstant.BSDK_ERROR_SUCCESS) {
					basicObj.bsdk_logout(usrid);
					basicObj.bsdk_disconnect(sdkfd);
					response.failure(retErr);
					return;
				}

				// A successful send only means the request went out. The device's verdict comes
				// from the code receive_callback stored during the send.
				if (objResponse.retCode != DataConstant.BSDK_ERROR_SUCCESS) {
					basicObj.bsdk_logout(usrid);
					basicObj.bsdk_disconnect(sdkfd);
					response.failure(objResponse.retCode);
					return;
				}

				basicObj.bsdk_logout(usrid);
				basicObj.bsdk_disconnect(sdkfd);
				response.success(retErr, null);
			}

		});
	}

	/**
	 * Returns null for null input and replaces the five XML special characters. For example,
	 * "a<b&c" becomes "a&lt;b&amp;c".
	 */
	private static String escapeXmlAttribute(String value) {
		if (value == null)
			return null;
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/*
	 * call-back from SDK
	 */
	public int scan_callback(String remoteInfo, byte[] recvdata, long userData) {

		// Reached through BasicSDK.scan_callback. With no scan listener the data is dropped;
		// otherwise a new SmartDevice is filled from the bytes and remoteInfo and handed over.
		// Always returns 0.
		if (scanningResponse != null) {
			SmartDevice device = new SmartDevice();
			SDKFunctions.parseDevice(recvdata, device, remoteInfo);

			scanningResponse.onScanning(device);
		}
		return 0;
	}

	public int conf_callback(String remoteInfo, byte[] recvdata, long userData) {

		// Same as scan_callback, but delivers to the link-configuration listener.
		if (configResponse != null) {
			SmartDevice device = new SmartDevice();
			SDKFunctions.parseDevice(recvdata, device, remoteInfo);
			configResponse.onConfiging(device);
		}
		return 0;
	}
}
