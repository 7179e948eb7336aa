/*
 * STAND-IN, not the product: replaces the native library BasicSDK_share (the native methods of
 * com.ixralin.BasicSDK.BasicSDK) together with the cloud server, the LAN and the devices behind it,
 * which can't be had here. It runs under Robolectric as a shadow of BasicSDK (registered in
 * src/test/resources/robolectric.properties) and keeps everything in memory. What only the cloud or a
 * device could know (the devices with their passwords and appliances, weather by city, app and firmware
 * versions) it reads from stubs/basicsdk-data.json (system property basicsdk.data). Codes the cloud would
 * send by SMS or e-mail are printed on standard output. The MQTT broker it names comes from the system
 * properties basicsdk.mqtt.server, basicsdk.mqtt.user and basicsdk.mqtt.password.
 */
package com.ixralin.stubs;

import com.ixralin.BasicSDK.BasicSDK;
import com.ixralin.BasicSDK.DataConstant;
import com.ixralin.Charset.StringUtils;
import com.ixralin.Encrypt.AESEncrypt;

import java.io.ByteArrayInputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

@Implements(BasicSDK.class)
public class ShadowBasicSDK {

	private static final String CLOUD = "cloud";

	static class Account {
		String name, password, mobile, email;
		final Map<String, String> profile = new LinkedHashMap<String, String>();
		final Map<Integer, String> memberAvatars = new HashMap<Integer, String>();
	}

	/** Device and appliance names are kept URL-encoded, the form the SDK writes them in. */
	static class Device {
		String serial, password, name, brand, model, version, ssid, wifiPassword, joinKey, owner;
		int type, port;
		final List<Map<String, String>> appliances = new ArrayList<Map<String, String>>();
		final Map<String, String> state = new LinkedHashMap<String, String>();
	}

	static class Share {
		String id, owner, destUser, serial, appliance, startDate, endDate;
		int shareType, mode;
	}

	/** A login: on the cloud an account name, on a device (AP mode) its serial. */
	static class Session {
		int fd;
		String user;
		Device device;
	}

	@RealObject
	private BasicSDK realObject;

	private final SecureRandom random = new SecureRandom();
	private int nextFd = 1, nextHandle = 1000, nextShare = 1;
	private final Map<Integer, Object> connections = new HashMap<Integer, Object>();
	private final Map<Integer, Session> sessions = new HashMap<Integer, Session>();
	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private final Map<String, Device> devices = new LinkedHashMap<String, Device>();
	private final List<Share> shares = new ArrayList<Share>();
	private final List<Map<String, String>> opinions = new ArrayList<Map<String, String>>();
	private final Map<Integer, String> imageCodes = new HashMap<Integer, String>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Map<String, String> bindKeys = new HashMap<String, String>();
	private final Map<Integer, Map<String, String>> linkParams = new HashMap<Integer, Map<String, String>>();
	private final Set<Integer> linkOpen = new HashSet<Integer>();
	private final Set<Integer> scanOpen = new HashSet<Integer>();
	private Map<String, Map<String, String>> weather, appVersions;
	private Map<String, String> firmware;

	// ------------------------------------------------------------------ SDK, connection, login

	@Implementation
	protected synchronized int bsdk_init(int retType) {
		if (firmware == null) {
			try {
				String path = System.getProperty("basicsdk.data", "stubs/basicsdk-data.json");
				JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
				JSONArray list = data.getJSONArray("devices");
				for (int i = 0; i < list.length(); i++) {
					Device d = readDevice(list.getJSONObject(i));
					devices.put(d.serial, d);
				}
				weather = table(data.getJSONObject("weather"));
				appVersions = table(data.getJSONObject("appVersions"));
				firmware = strings(data.getJSONObject("firmware"));
			} catch (Exception e) {
				throw new IllegalStateException("BasicSDK stand-in: can't read its data file", e);
			}
		}
		return DataConstant.BSDK_ERROR_SUCCESS;
	}

	@Implementation
	protected synchronized int bsdk_open() {
		return nextFd++;
	}

	@Implementation
	protected int bsdk_setDataCallback(int sdkfd, String remoteInfo, long userData) {
		return DataConstant.BSDK_ERROR_SUCCESS;
	}

	/**
	 * Called as (fd, url, appId, appKey) for the cloud, (fd, "tcp://127.0.0.1:port", timeout, key) for a device.
	 * A handle holds one connection at a time: it must be disconnected before it connects again.
	 */
	@Implementation
	protected synchronized int bsdk_connect(int sdkfd, String url, String appId, String appKey) {
		if (StringUtils.isEmpty(url) || StringUtils.isEmpty(appId) || StringUtils.isEmpty(appKey))
			return DataConstant.BSDK_ERROR_PARAMS_EXCEPTION;
		if (connections.containsKey(sdkfd))
			return DataConstant.BSDK_ERROR_HANDLE_EXCEPTION;
		if (url.startsWith("tcp://127.0.0.1:")) {
			for (Device d : devices.values()) {
				if (url.equals("tcp://127.0.0.1:" + d.port)) {
					connections.put(sdkfd, d);
					return DataConstant.BSDK_ERROR_SUCCESS;
				}
			}
			return DataConstant.BSDK_ERROR_CONNECTION_FAILED;
		}
		connections.put(sdkfd, CLOUD);
		return DataConstant.BSDK_ERROR_SUCCESS;
	}

	@Implementation
	protected synchronized int bsdk_disconnect(int sdkfd) {
		if (connections.remove(sdkfd) == null)
			return DataConstant.BSDK_ERROR_NOT_CONNECTED;
		return DataConstant.BSDK_ERROR_SUCCESS;
	}

	@Implementation
	protected synchronized int bsdk_networkTest(int sdkfd) {
		return CLOUD.equals(connections.get(sdkfd)) ? DataConstant.BSDK_ERROR_SUCCESS
				: DataConstant.BSDK_ERROR_NOT_CONNECTED;
	}

	/** (fd, user, password, code) on the cloud; (fd, serial, devicePassword, null) on a device. */
	@Implementation
	protected synchronized int bsdk_login(int sdkfd, String user, String password, String code) {
		Object peer = connections.get(sdkfd);
		if (peer == null)
			return DataConstant.BSDK_ERROR_NOT_CONNECTED;
		if (StringUtils.isEmpty(user) || password == null)
			return DataConstant.BSDK_ERROR_PARAMS_EXCEPTION;
		Session s = new Session();
		s.fd = sdkfd;
		if (peer instanceof Device) {
			Device d = (Device) peer;
			if (!d.serial.equals(user))
				return DataConstant.BSDK_ERROR_USERNAME_NOT_EXIST;
			if (!d.password.equals(password))
				return DataConstant.BSDK_ERROR_USERID_OR_PASWD_ERROR;
			s.device = d;
		} else {
			Account a = accounts.get(user);
			if (a == null)
				return DataConstant.BSDK_ERROR_USERNAME_NOT_EXIST;
			if (!a.password.equals(password))
				return DataConstant.BSDK_ERROR_USERID_OR_PASWD_ERROR;
			s.user = user;
		}
		sessions.put(nextHandle, s);
		return nextHandle++;
	}

	@Implementation
	protected synchronized int bsdk_loginWithThird(int sdkfd, int openType, String authId, String authCode) {
		if (!CLOUD.equals(connections.get(sdkfd)))
			return DataConstant.BSDK_ERROR_NOT_CONNECTED;
		if (StringUtils.isEmpty(authId) || StringUtils.isEmpty(authCode))
			return DataConstant.BSDK_ERROR_PARAMS_EXCEPTION;
		String name = "third" + openType + ":" + authId;
		if (!accounts.containsKey(name)) {
			Account a = new Account();
			a.name = name;
			a.password = newCode(16);
			accounts.put(name, a);
		}
		Session s = new Session();
		s.fd = sdkfd;
		s.user = name;
		sessions.put(nextHandle, s);
		return nextHandle++;
	}

	@Implementation
	protected synchronized int bsdk_logout(int usrfd) {
		return sessions.remove(usrfd) == null ? DataConstant.BSDK_ERROR_NOT_LOGGED : DataConstant.BSDK_ERROR_SUCCESS;
	}

	// ------------------------------------------------------------------ accounts

	/** (fd, name, password, mobile, code, email, inviteCode) */
	@Implementation
	protected synchronized int bsdk_registerUser(int sdkfd, String name, String password, String mobile,
			String code, String email, String inviteCode) {
		if (!CLOUD.equals(connections.get(sdkfd)))
			return DataConstant.BSDK_ERROR_NOT_CONNECTED;
		if (StringUtils.isEmpty(name) || StringUtils.isEmpty(password) || accounts.containsKey(name))
			return DataConstant.BSDK_ERROR_PARAMS_EXCEPTION;
		Account a = new Account();
		a.name = name;
		a.password = password;
		a.mobile = mobile == null ? "" : mobile;
		a.email = email == null ? "" : email;
		accounts.put(name, a);
		return DataConstant.BSDK_ERROR_SUCCESS;
	}

	@Implementation
	protected synchronized int bsdk_modifyUserPwd(int usrfd, String name, String oldPwd, String newPwd) {
		Account a = account(usrfd);
		if (a == null)
			return sessionError(usrfd);
		if (!a.name.equals(name))
			return DataConstant.BSDK_ERROR_USERNAME_NOT_EXIST;
		if (!a.password.equals(oldPwd))
			return DataConstant.BSDK_ERROR_USERID_OR_PASWD_ERROR;
		if (StringUtils.isEmpty(newPwd))
			return DataConstant.BSDK_ERROR_PARAMS_EXCEPTION;
		a.password = newPwd;
		return DataConstant.BSDK_ERROR_SUCCESS;
	}

	/** (fd, userName, email): mails a new password. */
	@Implementation
	protected synchronized int bsdk_resetPasswordByEmail(int sdkfd, String name, String email) {
		Account a = unloggedAccount(sdkfd, name);
		if (a == null)
			return accountError(sdkfd);
		if (!a.email.equals(email))
			return DataConstant.BSDK_ERROR_PARAMS_EXCEPTION;
		a.password = newCode(8);
		System.out.println("[BasicSDK stand-in] mail to " + email + ": new password " + a.password);
		return DataConstant.BSDK_ERROR_SUCCESS;
	}

	/** (fd, userName, email): mails the activation code again. */
	@Implementation
	protected synchronized int bsdk_reActiveByEmail(int sdkfd, String name, String email) {
		Account a = unloggedAccount(sdkfd, name);
		if (a == null)
			return accountError(sdkfd);
		if (!a.email.equals(email))
			return DataConstant.BSDK_ERROR_PARAMS_EXCEPTION;
		System.out.println("[BasicSDK stand-in] mail to " + email + ": activation code " + newCode(6));
		return DataConstant.BSDK_ERROR_SUCCESS;
	}

	/** (fd, corpId, operType) */
	@Implementation
	protected synchronized int bsdk_obtainImageAuthCode(int sdkfd, String corpId, String operType) {
		if (!CLOUD.equals(connections.get(sdkfd)))
			return DataConstant.BSDK_ERROR_NOT_CONNECTED;
		String code = newCode(4);
		imageCodes.put(sdkfd, code);
		System.out.println("[BasicSDK stand-in] image code " + code);
		return DataConstant.BSDK_ERROR_SUCCESS;
	}

	/** (fd, operType, phone, imageCode) */
	@Implementation
	protected synchronized int bsdk_obtainSMSAuthCode(int sdkfd, int operType, String phone, String imageCode) {
		if (!CLOUD.equals(connections.get(sdkfd)))
			return DataConstant.BSDK_ERROR_NOT_CONNECTED;
		if (StringUtils.isEmpty(phone) || imageCode == null || !imageCode.equals(imageCodes.remove(sdkfd)))
			return DataConstant.BSDK_ERROR_PARAMS_EXCEPTION;
		String code = newCode(6);
		smsCodes.put(phone, code);
		System.out.println("[BasicSDK stand-in] SMS to " + phone + ": code " + code);
		return DataConstant.BSDK_ERROR_SUCCESS;
	}

	@Implementation
	protected synchronized int bsdk_verifySmsCode(int sdkfd, String phone, String code) {
		if (!CLOUD.equals(connections.get(sdkfd)))
			return DataConstant.BSDK_ERROR_NOT_CONNECTED;
		return smsMatches(phone, code) ? DataConstant.BSDK_ERROR_SUCCESS : DataConstant.BSDK_ERROR_PARAMS_EXCEPTION;
	}

	/** (fd, user, newPassword, phone, code) */
	@Implementation
	protected synchronized int bsdk_resetPasswordByPhone(int sdkfd, String name, String newPwd, String phone,
			String code) {
		Account a = unloggedAccount(sdkfd, name);
		if (a == null)
			return accountError(sdkfd);
		if (StringUtils.isEmpty(newPwd) || !a.mobile.equals(phone) || !smsMatches(phone, code))
			return DataConstant.BSDK_ERROR_PARAMS_EXCEPTION;
		smsCodes.remove(phone);
		a.password = newPwd;
		return DataConstant.BSDK_ERROR_SUCCESS;
	}

	/** (usrfd, userName, password, newPhone, code) */
	@Implementation
	protected synchronized int bsdk_modiPhoneNumber(int usrfd, String name, String password, String phone,
			String code) {
		Account a = account(usrfd);
		if (a == null)
			return sessionError(usrfd);
		if (!a.name.equals(name) || !a.password.equals(password))
			return DataConstant.BSDK_ERROR_USERID_OR_PASWD_ERROR;
		if (!smsMatches(phone, code))
			return DataConstant.BSDK_ERROR_PARAMS_EXCEPTION;
		smsCodes.remove(phone);
		a.mobile = phone;
		return DataConstant.BSDK_ERROR_SUCCESS;
	}

	@Implementation
	protected synchronized int bsdk_obtainUserInfo(int usrfd) {
		Account a = account(usrfd);
		if (a == null)
			return sessionError(usrfd);
		Map<String, String> item = new LinkedHashMap<String, String>();
		item.put("name", a.name);
		item.put("mobile", a.mobile);
		item.put("email", a.email);
		item.put("sessionId", String.valueOf(usrfd));
		item.putAll(a.profile);
		reply(usrfd, 0, "<response><result><items>" + element("item", item) + "</items></result></response>");
		return DataConstant.BSDK_ERROR_SUCCESS;
	}

	/** 0 when complete, else a bit for each missing item: 1 mobile, 2 e-mail, 4 nickname, 8 avatar. */
	@Implementation
	protected synchronized int bsdk_checkUserInfoIntact(int usrfd) {
		Account a = account(usrfd);
		if (a == null)
			return sessionError(usrfd);
		return (StringUtils.isEmpty(a.mobile) ? 1 : 0) | (StringUtils.isEmpty(a.email) ? 2 : 0)
				| (StringUtils.isEmpty(a.profile.get("nickName")) ? 4 : 0)
				| (StringUtils.isEmpty(a.profile.get("images")) ? 8 : 0);
	}

	/** (usrfd, password, request in XMLProduct's form) */
	@Implementation
	protected synchronized int bsdk_modiUserInfo(int usrfd, String password, String request) {
		Account a = account(usrfd);
		if (a == null)
			return sessionError(usrfd);
		if (!a.password.equals(password))
			return DataConstant.BSDK_ERROR_USERID_OR_PASWD_ERROR;
		Map<String, String> params = requestParams(request.getBytes(StandardCharsets.UTF_8));
		if (params == null)
			return DataConstant.BSDK_ERROR_PARAMS_EXCEPTION;
		if (params.containsKey("mobile"))
			a.mobile = params.remove("mobile");
		if (params.containsKey("email"))
			a.email = params.remove("email");
		params.remove("name");
		a.profile.putAll(params);
		return DataConstant.BSDK_ERROR_SUCCESS;
	}

	@Implementation
	protected synchronized int bsdk_updateUserAvatar(int usrfd, String picType, byte[] pic, int size) {
		Account a = account(usrfd);
		if (a == null)
			return sessionError(usrfd);
		if (StringUtils.isEmpty(picType) || pic == null || size <= 0)
			return DataConstant.BSDK_ERROR_PARAMS_EXCEPTION;
		a.profile.put("images", dataUri(picType, pic, size));
		return DataConstant.BSDK_ERROR_SUCCESS;
	}

	/** (usrfd, memberId, memberName, funName, picType, picture, size) */
	@Implementation
	protected synchronized int bsdk_updateMemberAvatar(int usrfd, int memberId, String memberName, String funName,
			String picType, byte[] pic, int size) {
		Account a = account(usrfd);
		if (a == null)
			return sessionError(usrfd);
		if (StringUtils.isEmpty(picType) || pic == null || size <= 0)
			return DataConstant.BSDK_ERROR_PARAMS_EXCEPTION;
		a.memberAvatars.put(memberId, dataUri(picType, pic, size));
		return DataConstant.BSDK_ERROR_SUCCESS;
	}

	// ------------------------------------------------------------------ devices

	@Implementation
	protected synchronized int bsdk_obtainDeviceList(int usrfd) {
		Account a = account(usrfd);
		if (a == null)
			return sessionError(usrfd);
		StringBuilder sb = new StringBuilder("<response><result><smartDeviceList>");
		for (Device d : devices.values()) {
			if (!a.name.equals(d.owner))
				continue;
			Map<String, String> attrs = new LinkedHashMap<String, String>();
			attrs.put("sn", d.serial);
			attrs.put("ver", d.version);
			attrs.put("devType", String.valueOf(d.type));
			attrs.put("status", "1");
			attrs.put("pv", "1");
			attrs.put("sv", d.version);
			attrs.put("hw", d.model);
			attrs.put("belong", "1");
			attrs.put("name", d.name);
			sb.append(open("smartDevice", attrs)).append("<applianceList>");
			for (Map<String, String> appliance : d.appliances)
				sb.append(element("appliance", appliance));
			sb.append("</applianceList></smartDevice>");
		}
		reply(usrfd, 0, sb.append("</smartDeviceList></result></response>").toString());
		return DataConstant.BSDK_ERROR_SUCCESS;
	}

	/** (usrfd, name, serial, devicePassword) */
	@Implementation
	protected synchronized int bsdk_bindDevice(int usrfd, String name, String serial, String password) {
		Account a = account(usrfd);
		if (a == null)
			return sessionError(usrfd);
		Device d = devices.get(serial);
		if (d == null || (d.owner != null && !d.owner.equals(a.name)))
			return DataConstant.BSDK_ERROR_PARAMS_EXCEPTION;
		if (!d.password.equals(password))
			return DataConstant.BSDK_ERROR_USERID_OR_PASWD_ERROR;
		d.owner = a.name;
		if (!StringUtils.isEmpty(name))
			d.name = name;
		return DataConstant.BSDK_ERROR_SUCCESS;
	}

	@Implementation
	protected synchronized int bsdk_unbindDevice(int usrfd, String serial) {
		Account a = account(usrfd);
		if (a == null)
			return sessionError(usrfd);
		Device d = owned(a, serial);
		if (d == null)
			return DataConstant.BSDK_ERROR_PARAMS_EXCEPTION;
		d.owner = null;
		return DataConstant.BSDK_ERROR_SUCCESS;
	}

	/** (usrfd, newName, serial) */
	@Implementation
	protected synchronized int bsdk_modifyDeviceName(int usrfd, String name, String serial) {
		Account a = account(usrfd);
		if (a == null)
			return sessionError(usrfd);
		Device d = owned(a, serial);
		if (d == null || StringUtils.isEmpty(name))
			return DataConstant.BSDK_ERROR_PARAMS_EXCEPTION;
		d.name = name;
		return DataConstant.BSDK_ERROR_SUCCESS;
	}

	/** (usrfd, newName, serial, applianceSerial) */
	@Implementation
	protected synchronized int bsdk_modifyApplianceName(int usrfd, String name, String serial, String applianceSerial) {
		Account a = account(usrfd);
		if (a == null)
			return sessionError(usrfd);
		Map<String, String> appliance = appliance(owned(a, serial), applianceSerial);
		if (appliance == null || StringUtils.isEmpty(name))
			return DataConstant.BSDK_ERROR_PARAMS_EXCEPTION;
		appliance.put("name", name);
		return DataConstant.BSDK_ERROR_SUCCESS;
	}

	/**
	 * (usrfd, cmd, request, length, serial) on the cloud: applies the request's params to that bound device
	 * and answers with its state. (usrfd, 1, request, length, "bizId=1001") on a device in AP mode: cmd="8"
	 * sets its Wi-Fi.
	 */
	@Implementation
	protected synchronized int bsdk_send(int usrfd, int cmd, byte[] request, int length, String extra) {
		Session s = sessions.get(usrfd);
		if (s == null || !connections.containsKey(s.fd))
			return sessionError(usrfd);
		if (request == null || length <= 0 || length > request.length)
			return DataConstant.BSDK_ERROR_PARAMS_EXCEPTION;
		byte[] body = Arrays.copyOf(request, length);
		if (s.device != null) {
			Element root = parse(body);
			if (root == null || !"8".equals(root.getAttribute("cmd")))
				return DataConstant.BSDK_ERROR_UNSUPPORTED_OPERATION;
			Element item = (Element) root.getElementsByTagName("item").item(0);
			if (item == null)
				return DataConstant.BSDK_ERROR_PARAMS_EXCEPTION;
			s.device.ssid = new String(AESEncrypt.toByte(item.getAttribute("name")), StandardCharsets.UTF_8);
			s.device.wifiPassword = item.getAttribute("pwd");
			reply(usrfd, 0, "<response cmd=\"8\" result=\"0\"/>");
			return DataConstant.BSDK_ERROR_SUCCESS;
		}
		Device d = owned(accounts.get(s.user), extra);
		if (d == null)
			return DataConstant.BSDK_ERROR_PARAMS_EXCEPTION;
		Map<String, String> params = requestParams(body);
		if (params == null)
			return DataConstant.BSDK_ERROR_PARAMS_EXCEPTION;
		d.state.putAll(params);
		Map<String, String> attrs = new LinkedHashMap<String, String>();
		attrs.put("sn", d.serial);
		attrs.put("cmd", String.valueOf(cmd));
		reply(usrfd, 0, open("response", attrs) + element("params", d.state) + "</response>");
		return DataConstant.BSDK_ERROR_SUCCESS;
	}

	/** (usrfd, serial, model, currentVersion, out newVersion) */
	@Implementation
	protected synchronized int bsdk_checkDeviceNewVersion(int usrfd, String serial, String model, String current,
			byte[] newVersion) {
		Account a = account(usrfd);
		if (a == null)
			return sessionError(usrfd);
		Device d = owned(a, serial);
		String newest = firmware.get(model);
		if (d == null || newest == null || newVersion == null)
			return DataConstant.BSDK_ERROR_PARAMS_EXCEPTION;
		byte[] v = newest.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(v, 0, newVersion, 0, Math.min(v.length, newVersion.length));
		return DataConstant.BSDK_ERROR_SUCCESS;
	}

	@Implementation
	protected synchronized int bsdk_triggerDeviceUpgrade(int usrfd, String serial) {
		Account a = account(usrfd);
		if (a == null)
			return sessionError(usrfd);
		Device d = owned(a, serial);
		if (d == null)
			return DataConstant.BSDK_ERROR_PARAMS_EXCEPTION;
		if (firmware.containsKey(d.model))
			d.version = firmware.get(d.model);
		return DataConstant.BSDK_ERROR_SUCCESS;
	}

	// ------------------------------------------------------------------ shares

	/** (usrfd, toUser, serial, applianceSerial, shareType, startDate, endDate, "") */
	@Implementation
	protected synchronized int bsdk_addShare(int usrfd, String toUser, String serial, String applianceSerial,
			int shareType, String startDate, String endDate, String reserved) {
		return addShare(usrfd, toUser, serial, applianceSerial, shareType, startDate, endDate, 0);
	}

	/** (usrfd, toUser, serial, applianceSerial, shareType, startDate, endDate, shareMode, "") */
	@Implementation
	protected synchronized int bsdk_addShareEx(int usrfd, String toUser, String serial, String applianceSerial,
			int shareType, String startDate, String endDate, int shareMode, String reserved) {
		return addShare(usrfd, toUser, serial, applianceSerial, shareType, startDate, endDate, shareMode);
	}

	/** (usrfd, serial, applianceSerial): the shares I gave of that device. */
	@Implementation
	protected synchronized int bsdk_obtainMineShare(int usrfd, String serial, String applianceSerial) {
		Account a = account(usrfd);
		if (a == null)
			return sessionError(usrfd);
		StringBuilder sb = new StringBuilder("<response><result><items>");
		for (Share sh : shares) {
			if (!sh.owner.equals(a.name) || !sh.serial.equals(serial)
					|| !(StringUtils.isEmpty(applianceSerial) || applianceSerial.equals(sh.appliance)))
				continue;
			Map<String, String> attrs = new LinkedHashMap<String, String>();
			attrs.put("sid", sh.id);
			attrs.put("destUser", sh.destUser);
			attrs.put("shareType", String.valueOf(sh.shareType));
			attrs.put("startDate", sh.startDate);
			attrs.put("endDate", sh.endDate);
			sb.append(element("shareApc", attrs));
		}
		reply(usrfd, 0, sb.append("</items></result></response>").toString());
		return DataConstant.BSDK_ERROR_SUCCESS;
	}

	@Implementation
	protected synchronized int bsdk_obtainOthersShare(int usrfd) {
		Account a = account(usrfd);
		if (a == null)
			return sessionError(usrfd);
		StringBuilder sb = new StringBuilder("<response><result><items>");
		for (Share sh : shares) {
			if (!sh.destUser.equals(a.name))
				continue;
			Device d = devices.get(sh.serial);
			Map<String, String> appliance = appliance(d, sh.appliance);
			Map<String, String> attrs = new LinkedHashMap<String, String>();
			attrs.put("sId", sh.id);
			attrs.put("adminUser", sh.owner);
			attrs.put("devSN", sh.serial);
			attrs.put("subSN", sh.appliance);
			attrs.put("devName", URLDecoder.decode(d.name, StandardCharsets.UTF_8));
			attrs.put("acpType", appliance == null ? String.valueOf(d.type) : appliance.get("typeId"));
			attrs.put("apcName", appliance == null ? "" : URLDecoder.decode(appliance.get("name"), StandardCharsets.UTF_8));
			attrs.put("brand", d.brand);
			attrs.put("model", appliance == null ? d.model : appliance.get("model"));
			attrs.put("acp_ver", appliance == null ? "" : appliance.get("apc_ver"));
			attrs.put("pro_ver", d.version);
			attrs.put("shareType", String.valueOf(sh.shareType));
			attrs.put("startDate", sh.startDate);
			attrs.put("endDate", sh.endDate);
			attrs.put("function", String.valueOf(sh.mode));
			sb.append(element("shareApc", attrs));
		}
		reply(usrfd, 0, sb.append("</items></result></response>").toString());
		return DataConstant.BSDK_ERROR_SUCCESS;
	}

	@Implementation
	protected synchronized int bsdk_delShare(int usrfd, String shareId) {
		Account a = account(usrfd);
		if (a == null)
			return sessionError(usrfd);
		for (Iterator<Share> it = shares.iterator(); it.hasNext();) {
			Share sh = it.next();
			if (sh.id.equals(shareId) && (sh.owner.equals(a.name) || sh.destUser.equals(a.name))) {
				it.remove();
				return DataConstant.BSDK_ERROR_SUCCESS;
			}
		}
		return DataConstant.BSDK_ERROR_PARAMS_EXCEPTION;
	}

	// ------------------------------------------------------------------ common interface

	/** (fd, province, city, district) */
	@Implementation
	protected synchronized int bsdk_queryWeather(int sdkfd, String province, String city, String district) {
		if (!CLOUD.equals(connections.get(sdkfd)))
			return DataConstant.BSDK_ERROR_NOT_CONNECTED;
		if (!weather.containsKey(city))
			return DataConstant.BSDK_ERROR_PARAMS_EXCEPTION;
		Map<String, String> item = new LinkedHashMap<String, String>(weather.get(city));
		item.put("privce", province);
		item.put("city", city);
		item.put("district", district);
		reply(sdkfd, 0, "<response><result>" + element("item", item) + "</result></response>");
		return DataConstant.BSDK_ERROR_SUCCESS;
	}

	/** (fd, packageName) */
	@Implementation
	protected synchronized int bsdk_checkAppVersion(int sdkfd, String packageName) {
		if (!CLOUD.equals(connections.get(sdkfd)))
			return DataConstant.BSDK_ERROR_NOT_CONNECTED;
		if (!appVersions.containsKey(packageName))
			return DataConstant.BSDK_ERROR_PARAMS_EXCEPTION;
		Map<String, String> item = new LinkedHashMap<String, String>(appVersions.get(packageName));
		item.put("packageName", packageName);
		reply(sdkfd, 0, "<response><result><items>" + element("item", item) + "</items></result></response>");
		return DataConstant.BSDK_ERROR_SUCCESS;
	}

	/** (usrfd, uri, funcName, uriParams, data, length) */
	@Implementation
	protected synchronized int bsdk_commonSend(int usrfd, String uri, String funcName, String uriParams,
			byte[] body, int length) {
		Account a = account(usrfd);
		if (a == null)
			return sessionError(usrfd);
		return common(usrfd, a.name, uri, uriParams, body, length);
	}

	/** (fd, uri, funcName, uriParams, data, length) */
	@Implementation
	protected synchronized int bsdk_commonSendUnLogin(int sdkfd, String uri, String funcName, String uriParams,
			byte[] body, int length) {
		if (!CLOUD.equals(connections.get(sdkfd)))
			return DataConstant.BSDK_ERROR_NOT_CONNECTED;
		return common(sdkfd, "", uri, uriParams, body, length);
	}

	private int common(int fd, String user, String uri, String uriParams, byte[] body, int length) {
		Map<String, String> item = new LinkedHashMap<String, String>();
		if ("/service/general/advise".equals(uri)) {
			byte[] request = body == null ? new byte[0] : Arrays.copyOf(body, Math.max(0, Math.min(length, body.length)));
			Map<String, String> opinion = requestParams(request);
			if (opinion == null || opinion.isEmpty())
				return DataConstant.BSDK_ERROR_PARAMS_EXCEPTION;
			opinion.put("user", user);
			opinions.add(opinion);
			item.put("id", String.valueOf(opinions.size()));
		} else if ("/push/mqtt/param".equals(uri)) {
			String server = System.getProperty("basicsdk.mqtt.server");
			if (StringUtils.isEmpty(server))
				return DataConstant.BSDK_ERROR_UNSUPPORTED_OPERATION;
			item.put("token", "app" + newCode(12));
			item.put("serverAddr", server);
			item.put("user", System.getProperty("basicsdk.mqtt.user", ""));
			item.put("pass", System.getProperty("basicsdk.mqtt.password", ""));
			item.put("keepAlive", "60");
			item.put("statusTopic", "dev_service/status");
		} else {
			return DataConstant.BSDK_ERROR_UNSUPPORTED_OPERATION;
		}
		reply(fd, 0, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response errCode=\"0\"><result><items>"
				+ element("item", item) + "</items></result></response>");
		return DataConstant.BSDK_ERROR_SUCCESS;
	}

	// ------------------------------------------------------------------ LAN: smartlink, scan, bind by key

	@Implementation
	protected synchronized int bsdk_link_open(int sdkfd) {
		linkOpen.add(sdkfd);
		return DataConstant.BSDK_ERROR_SUCCESS;
	}

	@Implementation
	protected synchronized int bsdk_link_start(int sdkfd, String ssid, String ssidPwd, String cipher, int interval) {
		return link(sdkfd, ssid, ssidPwd, null);
	}

	@Implementation
	protected synchronized int bsdk_link_startWithRandKey(int sdkfd, String ssid, String ssidPwd, String cipher,
			int interval, int flag) {
		Map<String, String> params = linkParams.get(sdkfd);
		return link(sdkfd, ssid, ssidPwd, params == null ? null : params.get("randKey"));
	}

	private int link(int sdkfd, String ssid, String ssidPwd, String randKey) {
		if (!linkOpen.contains(sdkfd))
			return DataConstant.BSDK_ERROR_SMARTLINK_NOT_READY;
		if (StringUtils.isEmpty(ssid))
			return DataConstant.BSDK_ERROR_PARAMS_EXCEPTION;
		for (Device d : devices.values()) {
			d.ssid = ssid;
			d.wifiPassword = ssidPwd;
			d.joinKey = randKey;
			byte[] xml = lanReply(d, randKey).getBytes(StandardCharsets.UTF_8);
			realObject.conf_callback(sdkfd, "127.0.0.1", xml, xml.length, 0);
		}
		return DataConstant.BSDK_ERROR_SUCCESS;
	}

	@Implementation
	protected synchronized int bsdk_link_stop(int sdkfd) {
		return linkOpen.contains(sdkfd) ? DataConstant.BSDK_ERROR_SUCCESS
				: DataConstant.BSDK_ERROR_SMARTLINK_NOT_READY;
	}

	@Implementation
	protected synchronized int bsdk_link_close(int sdkfd) {
		linkOpen.remove(sdkfd);
		return DataConstant.BSDK_ERROR_SUCCESS;
	}

	@Implementation
	protected synchronized int bsdk_scan_open(int sdkfd) {
		scanOpen.add(sdkfd);
		return DataConstant.BSDK_ERROR_SUCCESS;
	}

	@Implementation
	protected synchronized int bsdk_scan_start(int sdkfd, String brand, String type) {
		if (!scanOpen.contains(sdkfd))
			return DataConstant.BSDK_ERROR_DEVSCAN_NOT_READY;
		for (Device d : devices.values()) {
			if ((StringUtils.isEmpty(brand) || brand.equals(d.brand))
					&& (StringUtils.isEmpty(type) || type.equals(String.valueOf(d.type)))) {
				byte[] xml = lanReply(d, null).getBytes(StandardCharsets.UTF_8);
				realObject.scan_callback(sdkfd, "127.0.0.1", xml, xml.length, 0);
			}
		}
		return DataConstant.BSDK_ERROR_SUCCESS;
	}

	@Implementation
	protected synchronized int bsdk_scan_stop(int sdkfd) {
		return scanOpen.contains(sdkfd) ? DataConstant.BSDK_ERROR_SUCCESS
				: DataConstant.BSDK_ERROR_DEVSCAN_NOT_READY;
	}

	@Implementation
	protected synchronized int bsdk_scan_close(int sdkfd) {
		scanOpen.remove(sdkfd);
		return DataConstant.BSDK_ERROR_SUCCESS;
	}

	/** (fd, JSON with wifiSSID, wifiPawd, randKey, ...) kept for the next link start. */
	@Implementation
	protected synchronized int bsdk_setWifiLinkParams(int sdkfd, String json) {
		try {
			JSONObject params = new JSONObject(json);
			Map<String, String> kept = new HashMap<String, String>();
			kept.put("ssid", params.optString("wifiSSID"));
			kept.put("password", params.optString("wifiPawd"));
			kept.put("randKey", params.optString("randKey"));
			linkParams.put(sdkfd, kept);
			return DataConstant.BSDK_ERROR_SUCCESS;
		} catch (Exception e) {
			return DataConstant.BSDK_ERROR_PARAMS_EXCEPTION;
		}
	}

	/** (usrfd, getBindRandomKey request): a new numeric key for that user. */
	@Implementation
	protected synchronized int bsdk_obtainAsyncBindDeviceKey(int usrfd, String request) {
		Account a = account(usrfd);
		if (a == null)
			return sessionError(usrfd);
		if (requestParams(request.getBytes(StandardCharsets.UTF_8)) == null)
			return DataConstant.BSDK_ERROR_PARAMS_EXCEPTION;
		String key = String.valueOf(100000000 + random.nextInt(900000000));
		bindKeys.put(key, a.name);
		reply(usrfd, 0, "<response><result randomKey=\"" + key + "\"/></response>");
		return DataConstant.BSDK_ERROR_SUCCESS;
	}

	/** (usrfd, key): binds the devices that joined with that key and answers their serials. */
	@Implementation
	protected synchronized int bsdk_asyncBindDeviceByKey(int usrfd, int key) {
		Account a = account(usrfd);
		if (a == null)
			return sessionError(usrfd);
		String k = String.valueOf(key);
		if (!a.name.equals(bindKeys.get(k)))
			return DataConstant.BSDK_ERROR_PARAMS_EXCEPTION;
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response errCode=\"0\"><result><items>");
		for (Device d : devices.values()) {
			if (k.equals(d.joinKey) && (d.owner == null || d.owner.equals(a.name))) {
				d.owner = a.name;
				sb.append("<item sn=\"").append(escape(d.serial)).append("\"/>");
			}
		}
		reply(usrfd, 0, sb.append("</items></result></response>").toString());
		return DataConstant.BSDK_ERROR_SUCCESS;
	}

	// ------------------------------------------------------------------ helpers

	private int addShare(int usrfd, String toUser, String serial, String applianceSerial, int shareType,
			String startDate, String endDate, int mode) {
		Account a = account(usrfd);
		if (a == null)
			return sessionError(usrfd);
		if (!accounts.containsKey(toUser) || a.name.equals(toUser))
			return DataConstant.BSDK_ERROR_USERNAME_NOT_EXIST;
		Device d = owned(a, serial);
		if (d == null || (!StringUtils.isEmpty(applianceSerial) && appliance(d, applianceSerial) == null))
			return DataConstant.BSDK_ERROR_PARAMS_EXCEPTION;
		Share sh = new Share();
		sh.id = String.valueOf(nextShare++);
		sh.owner = a.name;
		sh.destUser = toUser;
		sh.serial = serial;
		sh.appliance = applianceSerial == null ? "" : applianceSerial;
		sh.shareType = shareType;
		sh.startDate = startDate == null ? "" : startDate;
		sh.endDate = endDate == null ? "" : endDate;
		sh.mode = mode;
		shares.add(sh);
		return DataConstant.BSDK_ERROR_SUCCESS;
	}

	private Device readDevice(JSONObject o) throws Exception {
		Device d = new Device();
		d.serial = o.getString("serial");
		d.password = o.getString("password");
		d.name = URLEncoder.encode(o.getString("name"), StandardCharsets.UTF_8);
		d.brand = o.getString("brand");
		d.model = o.getString("model");
		d.version = o.getString("version");
		d.type = o.getInt("type");
		d.port = o.getInt("port");
		JSONArray list = o.optJSONArray("appliances");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject ap = list.getJSONObject(i);
			Map<String, String> appliance = new LinkedHashMap<String, String>();
			appliance.put("sn", ap.getString("serial"));
			appliance.put("typeId", String.valueOf(ap.getInt("type")));
			appliance.put("apc_model", String.valueOf(ap.getInt("subType")));
			appliance.put("name", URLEncoder.encode(ap.getString("name"), StandardCharsets.UTF_8));
			appliance.put("brand", ap.optString("brand", d.brand));
			appliance.put("model", ap.getString("model"));
			appliance.put("apc_ver", ap.optString("version"));
			appliance.put("chn", String.valueOf(i + 1));
			d.appliances.add(appliance);
		}
		return d;
	}

	private String lanReply(Device d, String randKey) {
		Map<String, String> root = new LinkedHashMap<String, String>();
		root.put("sn", d.serial);
		if (randKey != null)
			root.put("random", randKey);
		Map<String, String> dev = new LinkedHashMap<String, String>();
		dev.put("name", d.name);
		dev.put("serial", d.serial);
		dev.put("port", String.valueOf(d.port));
		dev.put("apc_type", String.valueOf(d.type));
		dev.put("brand", d.brand);
		dev.put("model", d.model);
		return open("response", root) + "<body>" + element("device", dev) + "</body></response>";
	}

	/** The account of a cloud session whose connection is up, or null (see sessionError). */
	private Account account(int usrfd) {
		Session s = sessions.get(usrfd);
		return s == null || s.user == null || !CLOUD.equals(connections.get(s.fd)) ? null : accounts.get(s.user);
	}

	private int sessionError(int usrfd) {
		Session s = sessions.get(usrfd);
		return s != null && !connections.containsKey(s.fd) ? DataConstant.BSDK_ERROR_NOT_CONNECTED
				: DataConstant.BSDK_ERROR_NOT_LOGGED;
	}

	/** The account named on an unlogged call, or null (see accountError). */
	private Account unloggedAccount(int sdkfd, String name) {
		return CLOUD.equals(connections.get(sdkfd)) ? accounts.get(name) : null;
	}

	private int accountError(int sdkfd) {
		return CLOUD.equals(connections.get(sdkfd)) ? DataConstant.BSDK_ERROR_USERNAME_NOT_EXIST
				: DataConstant.BSDK_ERROR_NOT_CONNECTED;
	}

	private Device owned(Account a, String serial) {
		Device d = serial == null ? null : devices.get(serial);
		return a == null || d == null || !a.name.equals(d.owner) ? null : d;
	}

	private static Map<String, String> appliance(Device d, String applianceSerial) {
		if (d != null) {
			for (Map<String, String> appliance : d.appliances) {
				if (appliance.get("sn").equals(applianceSerial))
					return appliance;
			}
		}
		return null;
	}

	private boolean smsMatches(String phone, String code) {
		return phone != null && code != null && code.equals(smsCodes.get(phone));
	}

	private void reply(int fd, int errcode, String xml) {
		byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
		realObject.receive_callback(fd, errcode, 0, bytes, bytes.length, 0);
	}

	private String newCode(int digits) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < digits; i++)
			sb.append((char) ('0' + random.nextInt(10)));
		return sb.toString();
	}

	private static String dataUri(String picType, byte[] pic, int size) {
		return "data:image/" + picType + ";base64,"
				+ Base64.getEncoder().encodeToString(Arrays.copyOf(pic, Math.min(size, pic.length)));
	}

	/** The attributes of the params element of a request in XMLProduct's form, or null if it isn't one. */
	private static Map<String, String> requestParams(byte[] request) {
		Element root = parse(request);
		if (root == null || root.getElementsByTagName("params").getLength() == 0)
			return null;
		NamedNodeMap attrs = ((Element) root.getElementsByTagName("params").item(0)).getAttributes();
		Map<String, String> params = new LinkedHashMap<String, String>();
		for (int i = 0; i < attrs.getLength(); i++)
			params.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
		return params;
	}

	private static Element parse(byte[] xml) {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement();
		} catch (Exception e) {
			return null;
		}
	}

	private static Map<String, String> strings(JSONObject o) throws Exception {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (Iterator<String> it = o.keys(); it.hasNext();) {
			String k = it.next();
			map.put(k, String.valueOf(o.get(k)));
		}
		return map;
	}

	/** Each member of o, an object, as a map of strings. */
	private static Map<String, Map<String, String>> table(JSONObject o) throws Exception {
		Map<String, Map<String, String>> map = new HashMap<String, Map<String, String>>();
		for (Iterator<String> it = o.keys(); it.hasNext();) {
			String k = it.next();
			map.put(k, strings(o.getJSONObject(k)));
		}
		return map;
	}

	private static String open(String name, Map<String, String> attrs) {
		StringBuilder sb = new StringBuilder("<").append(name);
		for (Map.Entry<String, String> e : attrs.entrySet())
			sb.append(' ').append(e.getKey()).append("=\"").append(escape(e.getValue())).append('"');
		return sb.append('>').toString();
	}

	private static String element(String name, Map<String, String> attrs) {
		String start = open(name, attrs);
		return start.substring(0, start.length() - 1) + "/>";
	}

	private static String escape(String v) {
		return v == null ? "" : v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
