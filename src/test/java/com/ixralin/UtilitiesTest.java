/*
 * Checks helper code that callers use directly, without Robolectric: the XML round trip of
 * BaseDeviceBean, MD5 digests of strings and files and the password checks built on them,
 * TypeValueTools conversions that fall back to a default on bad input, and login parsing that
 * decrypts the session key. The login test builds its encrypted token with the JDK's Cipher from
 * the same user, app key and password it then passes to parseLoginInfo.
 */
package com.ixralin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixralin.Charset.TypeValueTools;
import com.ixralin.Encrypt.MD5;
import com.ixralin.bean.BaseDeviceBean;
import com.ixralin.bean.UserBean;
import com.ixralin.xml.parser.SDKFunctions;

import java.io.File;
import java.nio.file.Files;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/** The utilities offered to callers. */
public class UtilitiesTest {

	@Test
	public void baseDeviceBeanRoundTripsThroughXml() {
		BaseDeviceBean bean = new BaseDeviceBean();
		bean.idx = 3; bean.chn = 2; bean.devType = 17; bean.devSubType = 4; bean.onLine = 1; bean.devBelong = 1;
		bean.devName = "Lamp"; bean.devSerial = "SN01"; bean.devVersion = "1.2"; bean.devBrand = "acme";
		bean.devModel = "L1"; bean.devApcVer = "7"; bean.devParent = "GW01";

		BaseDeviceBean copy = new BaseDeviceBean();
		// objectToString output is fed straight into a second bean, so each assertion below shows
		// a field that survives the round trip.
		copy.stringToObject(bean.objectToString());

		assertEquals(3, copy.idx);
		assertEquals(2, copy.chn);
		assertEquals(17, copy.devType);
		assertEquals(4, copy.devSubType);
		assertEquals(1, copy.onLine);
		assertEquals("Lamp", copy.devName);
		assertEquals("SN01", copy.devSerial);
		assertEquals("1.2", copy.devVersion);
		assertEquals("acme", copy.devBrand);
		assertEquals("L1", copy.devModel);
		assertEquals("7", copy.devApcVer);
		assertEquals("GW01", copy.devParent);
	}

	@Test
	public void md5DigestsAndPasswords() throws Exception {
		// The well-known MD5 of "abc" in uppercase hex; the file variants must give the same
		// digest for a file holding those three bytes.
		assertEquals("90DAD17FCFF9DC007EECF3757E79146E", MD5.getMD5String("abc"));
		File file = File.createTempFile("md5", ".txt");
		file.deleteOnExit();
		Files.write(file.toPath(), "abc".getBytes("UTF-8"));
		assertEquals("90DAD17FCFF9DC007EECF3757E79146E", MD5.getFileMD5String(file));
		assertEquals("90DAD17FCFF9DC007EECF3757E79146E", MD5.MD5File(file.getPath()));

		// checkPassword compares a plain string with an uppercase hex digest, and a one-letter
		// change must fail.
		assertTrue(MD5.checkPassword("abc", "90DAD17FCFF9DC007EECF3757E79146E"));
		assertFalse(MD5.checkPassword("abd", "90DAD17FCFF9DC007EECF3757E79146E"));

		// The encoded password is 32 uppercase hex digits, the same for the same input and
		// different when the password changes.
		String enc = MD5.getEncPassWord("alice", "secret");
		assertTrue(enc.matches("[0-9A-F]{32}"));
		assertEquals(enc, MD5.getEncPassWord("alice", "secret"));
		assertNotEquals(enc, MD5.getEncPassWord("alice", "secret2"));
	}

	@Test
	public void typeValueToolsConvertOrFallBack() {
		assertEquals(12, TypeValueTools.toInt("12", 0));
		// "x1" does not parse, so the default 5 is returned; a null string also gives its default.
		assertEquals(5, TypeValueTools.toInt("x1", 5));
		assertEquals(7, TypeValueTools.toInt((String) null, 7));
		// With an Object argument the strings "true" and "no" become 1 and 0 whichever boolean
		// default is passed.
		assertEquals(1, TypeValueTools.toInt((Object) "true", false));
		assertEquals(0, TypeValueTools.toInt((Object) "no", true));
		assertEquals(1.5, TypeValueTools.toDouble("1.5", 0), 0);
		assertEquals(2.0, TypeValueTools.toDouble("bad", 2.0), 0);
		assertEquals(0.25f, TypeValueTools.toFloat("0.25", 1f), 0);
		assertEquals(Long.valueOf(9), TypeValueTools.toLong("", 9));
		// 70000 is above Short.MAX_VALUE (32767), so the default 3 is expected; an empty string
		// likewise gives the long default 9.
		assertEquals((short) 3, TypeValueTools.toShort("70000", (short) 3));
	}

	@Test
	public void parseLoginInfoDecryptsTheSessionKey() throws Exception {
		// The AES key is the first 16 hex characters of MD5(user + app key + MD5(password)); 16
		// ASCII characters make a 16-byte, AES-128 key.
		String key = MD5.getMD5String("alice" + "appKey1" + MD5.getMD5String("pw")).substring(0, 16);
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
		StringBuilder token = new StringBuilder();
		// The 12-byte plaintext pads to one 16-byte block, so the token is 32 uppercase hex
		// characters.
		for (byte b : cipher.doFinal("abcdef123456".getBytes("UTF-8")))
			token.append(String.format("%02X", b));
		byte[] reply = ("<response><result sessionId=\"S9\" accessToken=\"" + token + "\">"
				+ "<userInfo id=\"7\" name=\"alice\" mobile=\"13800000000\" email=\"a@example.com\" state=\"1\"/>"
				+ "</result></response>").getBytes("UTF-8");

		UserBean user = new UserBean();
		assertEquals(0, SDKFunctions.parseLoginInfo(reply, "alice", "pw", "appKey1", user));
		assertEquals("S9", user.getSessionId());
		assertEquals("abcdef123456", user.getSessionKey());
		assertEquals("ace135", user.getDataKey());
		assertEquals("alice", user.getName());
		assertEquals("a@example.com", user.getEmail());

		UserBean wrong = new UserBean();
		// With the wrong password the reply still parses with code 0, but no session key is set.
		assertEquals(0, SDKFunctions.parseLoginInfo(reply, "alice", "other", "appKey1", wrong));
		assertNull(wrong.getSessionKey());
		// A reply carrying errCode -7 makes parseLoginInfo return that code.
		assertEquals(-7, SDKFunctions.parseLoginInfo("<response errCode=\"-7\"/>".getBytes("UTF-8"), "alice", "pw", "appKey1", new UserBean()));
	}
}
