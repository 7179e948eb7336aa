/*
 * Drives the device configuration SDK through its callback API and blocks on each Reply until the
 * SDK answers, so every test reads like sequential app code. Devices reported during smartlink go
 * into the shared found list through the configured callback, while scan collects into a fresh
 * list per call. The tests cover smartlink with and without a random key, brand and type filtered
 * scanning, access-point setup with a device password, and binding by a key obtained from the SDK
 * after a smartlink that carried that key.
 */
package com.ixralin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.LocationManager;

import com.ixralin.BasicSDK.ConfigResponseDevice;
import com.ixralin.BasicSDK.ScanningResponseDevice;
import com.ixralin.ConfigSDK.DeviceConfigSDK;
import com.ixralin.DeLanSDK.DeLanSDK;
import com.ixralin.bean.SmartDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

/** LAN setup and bind by key through DeviceConfigSDK, as an app calls it, on the native stand-in's LAN. */
@RunWith(RobolectricTestRunner.class)
public class DeviceConfigSDKTest {
	Application app;
	DeviceConfigSDK config;
	/**
	 * Synchronized because the SDK calls onConfiging from its own threads while the test thread
	 * reads the list.
	 */
	final List<SmartDevice> found = Collections.synchronizedList(new ArrayList<SmartDevice>());
	final ConfigResponseDevice configured = new ConfigResponseDevice() {
		@Override
		public void onConfiging(SmartDevice device) {
			found.add(device);
		}
	};

	@Before
	public void setUp() throws Exception {
		// Each test gets a freshly started application process and the configuration SDK instance
		// for it.
		app = AppProcess.start();
		config = DeviceConfigSDK.getInstance(app);
	}

	/**
	 * Collects what the scan reports between a successful start and a successful stop; both
	 * answers must be 0 or the test fails here, so callers only see the device list.
	 */
	List<SmartDevice> scan(String brand, String type) {
		final List<SmartDevice> scanned = Collections.synchronizedList(new ArrayList<SmartDevice>());
		Reply<Object> start = new Reply<Object>();
		config.scan_start(brand, type, start, new ScanningResponseDevice() {
			@Override
			public void onScanning(SmartDevice device) {
				scanned.add(device);
			}
		});
		assertEquals(0, start.await());
		Reply<Object> stop = new Reply<Object>();
		config.scan_stop(stop);
		assertEquals(0, stop.await());
		return scanned;
	}

	int setLinkParams(String randKey) {
		Reply<Object> params = new Reply<Object>();
		// The random key travels in the fourth argument; wifiLinkParamsCarryTheRandKey later reads
		// it back from a linked device.
		config.bsdk_setWifiLinkParams("HomeWiFi", "wifi-pw", "192.168.1.5", randKey, "", "", params);
		return params.await();
	}

	int linkWithRandKey() {
		Reply<Object> start = new Reply<Object>();
		// Devices arrive through configured, and the tests expect found to be filled by the time
		// start.await returns 0.
		config.link_startWithRandKey("HomeWiFi", "wifi-pw", "WPA2", 10, 1, start, configured);
		return start.await();
	}

	@Test
	public void smartlinkReportsEachDeviceThatJoins() {
		Reply<Object> start = new Reply<Object>();
		config.link_start("HomeWiFi", "wifi-pw", "WPA2", 10, start, configured);
		assertEquals(0, start.await());
		// Three devices are expected by the time start has answered, with the gateway first, on
		// the loopback address.
		assertEquals(3, found.size());
		SmartDevice gw = found.get(0);
		assertEquals("Living room gateway", gw.devName);
		assertEquals("IX10000001", gw.devSerial);
		assertEquals("127.0.0.1", gw.devIPAddress);
		assertEquals(20101, gw.devServicePort);
		assertEquals("ixralin", gw.devBrand);
		byte[] joined = "<response><message sn=\"IX10000009\" random=\"4711\"/></response>".getBytes();
		// Feeds a join message straight into the callback as if it came from the gateway address;
		// it must become a fourth device carrying the serial and random attributes of the XML.
		config.conf_callback("127.0.0.1", joined, 0);
		assertEquals("IX10000009", found.get(3).devSerial);
		assertEquals("4711", found.get(3).devRandom);

		Reply<Object> stop = new Reply<Object>();
		config.link_stop(stop);
		assertEquals(0, stop.await());
		Reply<Object> again = new Reply<Object>();
		// A second stop after a successful stop is expected to fail with -15 rather than succeed
		// again.
		config.link_stop(again);
		assertEquals(-15, again.await());
	}

	@Test
	public void scanFindsTheDevicesOfABrand() {
		// With an empty type the test expects the single device of that brand, whose type is 4;
		// the second call narrows the other brand to type "3".
		List<SmartDevice> acme = scan("acme", "");
		assertEquals(1, acme.size());
		assertEquals("AC20000001", acme.get(0).devSerial);
		assertEquals(4, acme.get(0).devType);
		List<SmartDevice> sockets = scan("ixralin", "3");
		assertEquals(1, sockets.size());
		assertEquals("IX10000002", sockets.get(0).devSerial);
	}

	@Test
	public void wifiLinkParamsCarryTheRandKey() {
		Reply<Object> scanning = new Reply<Object>();
		config.scan_start("acme", "", scanning, device -> {
		});
		assertEquals(0, scanning.await());
		// Link parameters are set while a scan is still running, and the answer must be 0 then as
		// well.
		assertEquals(0, setLinkParams("987654"));
		Reply<Object> scanStop = new Reply<Object>();
		config.scan_stop(scanStop);
		assertEquals(0, scanStop.await());
		assertEquals(0, linkWithRandKey());
		assertEquals(3, found.size());
		// The third device's random entry is the key set above, so the key reaches the linked
		// devices.
		assertEquals("987654", found.get(2).devOthersParams.get("random"));
	}

	@Test
	public void apConfigChecksTheDevicePassword() {
		SmartDevice ac = scan("acme", "").get(0);
		Reply<Object> ok = new Reply<Object>();
		// Password "0000" is accepted and "9999" gives -8; the retry after it still succeeds, so a
		// wrong password leaves the device usable, while an empty SSID is refused with -3.
		config.apConfigWithSSID("HomeWiFi", "wifi-pw", ac, "0000", ok);
		assertEquals(0, ok.await());
		Reply<Object> wrong = new Reply<Object>();
		config.apConfigWithSSID("HomeWiFi", "wifi-pw", ac, "9999", wrong);
		assertEquals(-8, wrong.await());
		Reply<Object> retry = new Reply<Object>();
		config.apConfigWithSSID("HomeWiFi", "wifi-pw", ac, "0000", retry);
		assertEquals(0, retry.await());
		Reply<Object> noSsid = new Reply<Object>();
		config.apConfigWithSSID("", "wifi-pw", ac, "0000", noSsid);
		assertEquals(-3, noSsid.await());
	}

	@Test
	public void bindByKeyAfterSmartlink() {
		DeLanSDK sdk = AppProcess.loggedIn(app, "keyuser");

		Reply<Object> key = new Reply<Object>();
		config.bsdk_obtainAsyncBindDeviceKey("HomeWiFi", "wifi-pw", key);
		String bindKey = (String) key.get();
		// The key must be digits only, since it is later parsed with Integer.parseInt.
		assertTrue(bindKey, bindKey.matches("\\d+"));
		ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		// Getting a bind key must not request location updates from either provider.
		assertTrue(locations.getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
		assertTrue(locations.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
		Reply<Object> never = new Reply<Object>();
		// A key no device has received yet (bindKey + 1, and before any link) fails with -3.
		sdk.asyncBindDeviceByKey(Integer.parseInt(bindKey) + 1, never);
		assertEquals(-3, never.await());

		// Linking with the bind key as random key is what lets binding by that key succeed; the
		// answer is bind XML naming the gateway's serial, and the account then lists the three
		// linked devices.
		setLinkParams(bindKey);
		assertEquals(0, linkWithRandKey());
		Reply<Object> bind = new Reply<Object>();
		sdk.asyncBindDeviceByKey(Integer.parseInt(bindKey), bind);
		assertTrue(new String((byte[]) bind.get()).contains("sn=\"IX10000001\""));
		Reply<List<SmartDevice>> list = new Reply<List<SmartDevice>>();
		sdk.obtainDeviceList(list);
		assertEquals(3, list.get().size());
	}
}
