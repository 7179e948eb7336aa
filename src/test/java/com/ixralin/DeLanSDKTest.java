/*
 * Drives the cloud client through account, device, sharing, weather, version, firmware and generic
 * calls, checking the result code or data of each reply. Before every test the SDK singletons and
 * the captured console output are reset and a fresh connection is made, so each test starts with
 * nobody logged in. Helpers give each call its own Reply: await yields the code and get yields the
 * data. Mailed passwords and SMS codes appear only in the printed output and are read back with
 * AppProcess.printed.
 */
package com.ixralin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.ixralin.BasicSDK.ResponseObject;
import com.ixralin.DeLanSDK.DeLanSDK;
import com.ixralin.bean.AppVersionBean;
import com.ixralin.bean.ShareDeviceBean;
import com.ixralin.bean.ShareUserBean;
import com.ixralin.bean.SmartDevice;
import com.ixralin.bean.UserBean;
import com.ixralin.bean.WeatherBean;
import com.ixralin.java.Util.XMLProduct;
import com.ixralin.xml.parser.SDKFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The cloud client DeLanSDK, as an app calls it, on the native stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeLanSDKTest {
	/**
	 * The two serials the tests bind. The gateway accepts bind password 8888 and lists two
	 * appliances; the socket accepts 1234.
	 */
	static final String GATEWAY = "IX10000001", SOCKET = "IX10000002";
	DeLanSDK sdk;
	/**
	 * JUnit builds a new instance for every test, so this counter restarts and the first account
	 * in each test is user1.
	 */
	int users;

	@Before
	public void setUp() throws Exception {
		// start resets the SDK singletons and the captured output, and connect must return 0
		// before any test body runs.
		sdk = DeLanSDK.getInstance(AppProcess.start());
		Reply<Object> r = new Reply<Object>();
		sdk.connect("https://cloud.ixralin.invalid", "app1", "key1", r);
		assertEquals(0, r.await());
	}

	/** Registers a new account (mobile 1390000000N, mail N@example.com) and logs it in. */
	String newUser() {
		String name = "user" + (++users);
		Reply<Object> r = new Reply<Object>();
		// The mobile and the mail are derived from the counter, so user1 gets the mobile that the
		// phone reset test uses later.
		sdk.registerUser(name, "pw-" + name, "1390000000" + users, "", name + "@example.com", "", r);
		assertEquals(0, r.await());
		assertEquals(0, login(name, "pw-" + name));
		return name;
	}

	/**
	 * Returns the code rather than asserting on it, so tests can check failing logins too.
	 */
	int login(String name, String password) {
		Reply<Object> r = new Reply<Object>();
		sdk.login(name, password, "", r);
		return r.await();
	}

	/**
	 * get returns the reply's data, here the profile of whoever is logged in.
	 */
	UserBean userInfo() {
		Reply<UserBean> r = new Reply<UserBean>();
		sdk.obtainUserInfo(r);
		return r.get();
	}

	List<SmartDevice> devices() {
		Reply<List<SmartDevice>> r = new Reply<List<SmartDevice>>();
		sdk.obtainDeviceList(r);
		return r.get();
	}

	int bind(String name, String serial, String password) {
		Reply<Object> r = new Reply<Object>();
		sdk.bindDevice(name, serial, password, r);
		return r.await();
	}

	/**
	 * Arguments alternate key and value; an odd count makes kv[i + 1] throw
	 * ArrayIndexOutOfBoundsException.
	 */
	HashMap<String, Object> map(String... kv) {
		HashMap<String, Object> m = new HashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			m.put(kv[i], kv[i + 1]);
		return m;
	}

	@Test
	public void connectNetworkTestAndDisconnect() {
		Reply<Object> test = new Reply<Object>();
		sdk.networkTest(test);
		assertEquals(0, test.await());
		Reply<Object> off = new Reply<Object>();
		sdk.diconnect(off);
		assertEquals(0, off.await());
		Reply<Object> again = new Reply<Object>();
		sdk.networkTest(again);
		// After disconnect, the same check is expected to return -9, so disconnect affects later
		// calls.
		assertEquals(-9, again.await());
	}

	@Test
	public void registerLoginLogoutAndThirdPartyLogin() {
		String name = newUser();
		assertEquals(name, userInfo().getName());
		Reply<Object> out = new Reply<Object>();
		sdk.logout(out);
		assertEquals(0, out.await());
		Reply<UserBean> info = new Reply<UserBean>();
		sdk.obtainUserInfo(info);
		// With nobody logged in, fetching the profile is expected to give -5.
		assertEquals(-5, info.await());

		Reply<ResponseObject> third = new Reply<ResponseObject>();
		sdk.loginWithThird("2", "openid-42", "auth-code", third);
		assertEquals(0, third.await());
		// The third-party login with type 2 and id openid-42 logs in as a user named
		// third2:openid-42.
		assertEquals("third2:openid-42", userInfo().getName());
	}

	@Test
	public void passwordChangeAndMailedReset() {
		String name = newUser();
		Reply<Object> change = new Reply<Object>();
		sdk.modifyUserPwd(name, "pw-" + name, "new-pw", change);
		assertEquals(0, change.await());
		// The old password now gives -7 and the new one gives 0.
		assertEquals(-7, login(name, "pw-" + name));
		assertEquals(0, login(name, "new-pw"));

		Reply<Object> reset = new Reply<Object>();
		sdk.resetPasswordByEmail(name, name + "@example.com", reset);
		assertEquals(0, reset.await());
		// The reset password exists only in the printed mail, so the regex captures it. printed
		// throws an AssertionError when nothing matches, which turns a bare call, such as the one
		// for the activation code, into an assertion.
		assertEquals(0, login(name, AppProcess.printed("mail to " + name + "@example.com: new password (\\d+)")));

		Reply<Object> active = new Reply<Object>();
		sdk.reActiveByEmail(name, name + "@example.com", active);
		assertEquals(0, active.await());
		AppProcess.printed("mail to " + name + "@example.com: activation code (\\d+)");
	}

	@Test
	public void authCodesResetPasswordAndChangePhone() {
		String name = newUser();
		// This is the mobile newUser gave user1, so the reset by phone targets this account's own
		// number.
		String phone = "13900000001";
		Reply<Object> image = new Reply<Object>();
		sdk.obtainImageAuthCode("1", "reset", image);
		assertEquals(0, image.await());
		Reply<Object> sms = new Reply<Object>();
		// The image code from the previous step is read from the output and passed to the SMS
		// request.
		sdk.obtainSMSAuthCode(1, phone, AppProcess.printed("image code (\\d+)"), sms);
		assertEquals(0, sms.await());
		String code = AppProcess.printed("SMS to " + phone + ": code (\\d+)");
		Reply<ResponseObject> verify = new Reply<ResponseObject>();
		sdk.bsdkVerifySmsCode(phone, code, verify);
		assertEquals(0, verify.await());
		Reply<Object> reset = new Reply<Object>();
		// The SMS code verified above is used again for the reset.
		sdk.resetPasswordByPhone(name, "by-phone", phone, code, reset);
		assertEquals(0, reset.await());
		assertEquals(0, login(name, "by-phone"));

		Reply<Object> image2 = new Reply<Object>();
		sdk.obtainImageAuthCode("1", "phone", image2);
		image2.await();
		Reply<Object> sms2 = new Reply<Object>();
		// printed returns the last match, so this reads the second image code, not the first.
		sdk.obtainSMSAuthCode(2, "13711112222", AppProcess.printed("image code (\\d+)"), sms2);
		assertEquals(0, sms2.await());
		Reply<Object> modi = new Reply<Object>();
		// After the reset the current password is by-phone, and the code is the one sent to the
		// new number.
		sdk.modiPhoneNumber(name, "by-phone", "13711112222", AppProcess.printed("SMS to 13711112222: code (\\d+)"), modi);
		assertEquals(0, modi.await());
		assertEquals("13711112222", userInfo().getMobile());
	}

	@Test
	public void profileAndAvatars() {
		String name = newUser();
		// A new account is expected to be incomplete; the same check returns 0 after the profile
		// edits below.
		assertNotEquals(0, sdk.checkUserInfoIntact());
		Reply<Object> modi = new Reply<Object>();
		// The & in the address checks that the value comes back unchanged through the request.
		sdk.modiUserInfo("pw-" + name, map("nickName", "Ally", "address", "1 Main St & Co"), modi);
		assertEquals(0, modi.await());
		Reply<Object> avatar = new Reply<Object>();
		sdk.updateUserAvatar("png", new byte[] { 1, 2, 3 }, avatar);
		assertEquals(0, avatar.await());
		Reply<Object> member = new Reply<Object>();
		// This is a member avatar. The profile icon read later is still the user's own png, so
		// this upload does not overwrite it.
		sdk.updateMemberAvatar(2, "Bob", "modMemberAvatar", "jpg", new byte[] { 4, 5 }, member);
		assertEquals(0, member.await());

		UserBean user = userInfo();
		assertEquals("Ally", user.getNickName());
		assertEquals("1 Main St & Co", user.getAddress());
		// Bytes 1, 2, 3 come back as a png data URI whose Base64 text is AQID.
		assertEquals("data:image/png;base64,AQID", user.getImageIcon());
		assertEquals(0, sdk.checkUserInfoIntact());
	}

	@Test
	public void bindRenameAndUnbindDevices() {
		newUser();
		assertEquals(0, bind("My gateway", GATEWAY, "8888"));
		SmartDevice gw = devices().get(0);
		assertEquals(GATEWAY, gw.devSerial);
		assertEquals("My gateway", gw.devName);
		// Binding the gateway brings its two appliances with it, the first one named Ceiling lamp.
		assertEquals(2, gw.subDeviceList.size());
		assertEquals("Ceiling lamp", gw.subDeviceList.get(0).devName);

		Reply<Object> rename = new Reply<Object>();
		// A plus sign, which form URL decoding would turn into a space, has to survive the rename.
		sdk.modifyDeviceName("Hall + gateway", GATEWAY, rename);
		assertEquals(0, rename.await());
		Reply<Object> renameApc = new Reply<Object>();
		// Appliance ids are the gateway serial plus a suffix, -01 for the first appliance.
		sdk.modifyApplianceName("Desk lamp", GATEWAY, GATEWAY + "-01", renameApc);
		assertEquals(0, renameApc.await());
		gw = devices().get(0);
		assertEquals("Hall + gateway", gw.devName);
		assertEquals("Desk lamp", gw.subDeviceList.get(0).devName);

		Reply<Object> unbind = new Reply<Object>();
		sdk.unbindDevice(GATEWAY, unbind);
		assertEquals(0, unbind.await());
		assertTrue(devices().isEmpty());
	}

	@Test
	public void sendControlsABoundDevice() {
		newUser();
		assertEquals(0, bind("", SOCKET, "1234"));
		Reply<ResponseObject> on = new Reply<ResponseObject>();
		sdk.send(0, XMLProduct.packageParmasData("control", map("power", "1")).getBytes(), SOCKET, on);
		assertTrue(new String(on.get().retData).contains("power=\"1\""));
		Reply<ResponseObject> level = new Reply<ResponseObject>();
		sdk.send(0, XMLProduct.packageParmasData("control", map("level", "3")).getBytes(), SOCKET, level);
		String state = new String(level.get().retData);
		// The second command sets only level, yet power is still 1, so state persists between
		// sends. The state text serves as the failure message.
		assertTrue(state, state.contains("power=\"1\"") && state.contains("level=\"3\""));
	}

	@Test
	public void shareADeviceWithAnotherAccount() {
		String other = newUser();
		// The owner is created last, so it is the account logged in while binding and sharing.
		String owner = newUser();
		assertEquals(0, bind("Nursery + cam", GATEWAY, "8888"));
		Reply<Object> add = new Reply<Object>();
		sdk.addShare(other, GATEWAY, GATEWAY + "-01", 1, "2026-12-01", "2027-12-01", add);
		assertEquals(0, add.await());
		Reply<Object> addEx = new Reply<Object>();
		// A second share, of the whole gateway, with an empty appliance id. The empty filter in
		// obtainMineShare below returns both shares.
		sdk.addShareEx(other, GATEWAY, "", 2, "2026-12-01", "2027-06-01", 1, addEx);
		assertEquals(0, addEx.await());
		Reply<List<ShareUserBean>> mine = new Reply<List<ShareUserBean>>();
		sdk.obtainMineShare(GATEWAY, "", mine);
		assertEquals(2, mine.get().size());
		assertEquals(other, mine.get().get(0).getDestUser());

		// Logging in as the other account switches the session, so the next calls see the shares
		// from its side.
		assertEquals(0, login(other, "pw-" + other));
		Reply<List<ShareDeviceBean>> theirs = new Reply<List<ShareDeviceBean>>();
		sdk.obtainOthersShare(theirs);
		List<ShareDeviceBean> shared = theirs.get();
		assertEquals(2, shared.size());
		assertEquals(owner, shared.get(0).getAdminUser());
		assertEquals("Nursery + cam", shared.get(0).getDevName());
		// The first share points at appliance -01, which is named Ceiling lamp, and carries the
		// name the gateway was bound with.
		assertEquals("Ceiling lamp", shared.get(0).getApcName());
		Reply<Object> del = new Reply<Object>();
		sdk.delShare(shared.get(0).getsId(), del);
		assertEquals(0, del.await());
		Reply<List<ShareDeviceBean>> left = new Reply<List<ShareDeviceBean>>();
		sdk.obtainOthersShare(left);
		// Deleting by the share id taken from the list leaves one share.
		assertEquals(1, left.get().size());
	}

	@Test
	public void queryWeatherByCity() {
		Reply<WeatherBean> r = new Reply<WeatherBean>();
		// No login is needed for this query; the connection made in setUp is enough.
		sdk.queryWeather("Guangdong", "Shenzhen", "Nanshan", r);
		WeatherBean w = r.get();
		assertEquals(26, w.getT());
		assertEquals("Sunny", w.getWeather());
		assertEquals("Shenzhen", w.getCity());
	}

	@Test
	public void checkAppVersionByPackage() {
		Reply<AppVersionBean> r = new Reply<AppVersionBean>();
		sdk.checkAppVersion("com.ixralin", r);
		assertEquals("1.2.0", r.get().getVerName());
		assertEquals(12, r.get().getVerCode());
	}

	@Test
	public void checkAndTriggerFirmwareUpgrade() {
		newUser();
		assertEquals(0, bind("", SOCKET, "1234"));
		Reply<String> check = new Reply<String>();
		sdk.bsdkCheckDeviceNewVersion(SOCKET, "SK-10", "2.0.0", check);
		// For current version 2.0.0 the reply names 2.0.1 as newer, and after the triggered
		// upgrade the device list reports that version.
		assertEquals("2.0.1", check.get());
		Reply<ResponseObject> upgrade = new Reply<ResponseObject>();
		sdk.bsdkTriggerDeviceUpgrade(SOCKET, upgrade);
		assertEquals(0, upgrade.await());
		assertEquals("2.0.1", devices().get(0).devVersion);
	}

	@Test
	public void genericCallsAndAdvice() {
		newUser();
		Reply<ResponseObject> send = new Reply<ResponseObject>();
		sdk.commonSend("/service/general/advise", "submitOpinion", "", map("content", "Great"), null, send);
		List<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		// parseCommonResult returns the code and fills the list with one map per item; here the
		// first item has id 1.
		assertEquals(0, sdk.parseCommonResult(send.get().retData, items));
		assertEquals("1", items.get(0).get("id"));

		Reply<ResponseObject> advise = new Reply<ResponseObject>();
		sdk.submitAdvise(map("content", "More"), advise);
		assertEquals(0, advise.await());
		Reply<ResponseObject> unlogged = new Reply<ResponseObject>();
		sdk.commonSendUnLogin("/service/general/advise", "submitOpinion", "", map("content", "Anon"), unlogged);
		assertEquals(0, unlogged.await());
		Reply<ResponseObject> unknown = new Reply<ResponseObject>();
		sdk.commonSend("/no/such/api", "none", "", map(), null, unknown);
		// An unknown path is expected to give -2.
		assertEquals(-2, unknown.await());
	}

	@Test
	public void errorPaths() {
		String name = newUser();
		// An unknown serial gives -3 and a wrong bind password gives -7.
		assertEquals(-3, bind("", "XX00000000", "8888"));
		assertEquals(-7, bind("", GATEWAY, "wrong"));
		Reply<Object> empty = new Reply<Object>();
		sdk.modifyDeviceName("", GATEWAY, empty);
		// An empty device name is refused with -3.
		assertEquals(-3, empty.await());
		Reply<ResponseObject> sms = new Reply<ResponseObject>();
		sdk.bsdkVerifySmsCode("13900000001", "000000", sms);
		assertEquals(-3, sms.await());
		Reply<Object> image = new Reply<Object>();
		// A wrong SMS code and a wrong image code both give -3.
		sdk.obtainSMSAuthCode(1, "13900000001", "bad", image);
		assertEquals(-3, image.await());

		assertEquals(-7, login(name, "wrong"));
		// A wrong password gives -7 and an unknown user gives -6. Binding with the right password
		// still succeeds afterwards, so these failures leave no lock-out.
		assertEquals(-6, login("nobody", "pw"));
		assertEquals(0, bind("", GATEWAY, "8888"));
	}

	@Test
	public void replyCodesWhereverTheyStandAndUnreadableReplies() {
		// parseResultCode finds the code either in a result attribute or in the code element of an
		// ERROR body. A reply cut off before its tag closes is expected to give -13.
		assertEquals(0, SDKFunctions.parseResultCode("<response result=\"0\"/>".getBytes()));
		assertEquals(-7, SDKFunctions.parseResultCode("<response><body type=\"ERROR\"><code>-7</code></body></response>".getBytes()));
		assertEquals(-13, SDKFunctions.parseResultCode("<?xml version=\"1.0\"?><response errCode=\"0\"".getBytes()));
		// An error reply yields an empty bind key rather than null.
		assertEquals("", SDKFunctions.parseBindDeviceKey("<response errCode=\"-3\"/>".getBytes()));
	}
}
