/*
 * Runs the SDK end to end in one Robolectric test and prints each result instead of asserting
 * anything. A push client registers with a local push server and one pushed message becomes a
 * notification. The cloud client then connects, registers, logs in, binds a gateway and lists
 * devices, a LAN scan starts and stops, and an MQTT connection opens to a local Moquette broker.
 * Each SDK call gets its own Reply, which is awaited before the next step, so the steps run
 * strictly in order. Every wait for background work is a bounded poll of at most 100 rounds of 50
 * ms, about five seconds.
 */
package com.ixralin.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ixralin.AppProcess;
import com.ixralin.BasicSDK.ScanningResponseDevice;
import com.ixralin.ConfigSDK.DeviceConfigSDK;
import com.ixralin.DeLanSDK.DeLanSDK;
import com.ixralin.MQTT.MQTTListener;
import com.ixralin.MQTT.MQTTManager;
import com.ixralin.R;
import com.ixralin.Reply;
import com.ixralin.app.push.PushApplication;
import com.ixralin.app.push.ServerPushService;
import com.ixralin.bean.SmartAppliance;
import com.ixralin.bean.SmartDevice;
import com.ixralin.stubs.PushServerStub;

import io.moquette.broker.Server;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's example: Robolectric is the Android host. It brings the app up from the manifest, runs push against
 * the push server stand-in, and uses DeLanSDK, DeviceConfigSDK and MQTTManager as an app does, on the native
 * stand-in (stubs/) and a Moquette broker on 127.0.0.1. Run: mvn -q -B -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	@Test
	public void run() throws Exception {
		// The host: the app from the manifest, the push server stand-in on loopback, the service Android starts.
		PushApplication app = (PushApplication) RuntimeEnvironment.getApplication();
		// The server is created on port 0 and its real port is read back with getPort() for the
		// app. The two ids and the key match the values the app is given next.
		PushServerStub pushServer = new PushServerStub(0, "1", "1", "example-key");
		app.setPushAppParameter(0, "Example", "127.0.0.1", pushServer.getPort(), "1", "1", "example-key");
		app.openPush();
		// Robolectric records the service start that openPush requests but does not run it. So the
		// recorded Intent is taken, and the service is built with it and driven through create and
		// startCommand by hand.
		Intent start = shadowOf(app).getNextStartedService();
		Robolectric.buildService(ServerPushService.class, start).create().startCommand(0, 1);
		// Waits until the server counts a registered client, so the push below reaches a connected
		// app; after about five seconds it pushes anyway.
		for (int i = 0; i < 100 && pushServer.registeredClients() == 0; i++)
			Thread.sleep(50);
		pushServer.push("1", "1", true, "Welcome", "Your home is online", "{\"t\":1,\"c\":\"Hello from the push server\"}");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Same bounded wait, this time until at least one notification has been posted.
		for (int i = 0; i < 100 && shadowOf(nm).getAllNotifications().isEmpty(); i++)
			Thread.sleep(50);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			// contentView is only a RemoteViews; apply inflates it so the title and text TextViews
			// can be read by id. The saved Intent of contentIntent gives the extra the
			// notification would open with.
			View view = n.contentView.apply(app, null);
			System.out.println("notification: " + ((TextView) view.findViewById(R.id.notificat_title)).getText()
					+ " - " + ((TextView) view.findViewById(R.id.notificat_context)).getText() + " (opens "
					+ shadowOf(n.contentIntent).getSavedIntent().getStringExtra("extra") + ")");
		}

		// The app: the cloud client.
		DeLanSDK sdk = DeLanSDK.getInstance(app);
		Reply<Object> connect = new Reply<Object>();
		sdk.connect("https://cloud.ixralin.invalid", "app1", "key1", connect);
		System.out.println("connect: " + connect.await());
		Reply<Object> register = new Reply<Object>();
		sdk.registerUser("alice", "secret", "13900000000", "", "alice@example.com", "", register);
		System.out.println("registerUser alice: " + register.await());
		Reply<Object> login = new Reply<Object>();
		sdk.login("alice", "secret", "", login);
		System.out.println("login alice: " + login.await());
		Reply<Object> bind = new Reply<Object>();
		sdk.bindDevice("My gateway", "IX10000001", "8888", bind);
		System.out.println("bindDevice IX10000001: " + bind.await());
		Reply<List<SmartDevice>> list = new Reply<List<SmartDevice>>();
		sdk.obtainDeviceList(list);
		System.out.println("obtainDeviceList: " + list.await());
		// After await, the device list is in the Reply's data field, and each device carries its
		// appliances in subDeviceList.
		for (SmartDevice d : list.data) {
			System.out.println("  " + d);
			for (SmartAppliance a : d.subDeviceList)
				System.out.println("    " + a);
		}

		// The app: LAN scan.
		DeviceConfigSDK config = DeviceConfigSDK.getInstance(app);
		Reply<Object> scan = new Reply<Object>();
		// The callback fires once for each device the scan finds, separately from the Reply, which
		// receives the scan's own result.
		config.scan_start("ixralin", "", scan, new ScanningResponseDevice() {
			public void onScanning(SmartDevice device) {
				System.out.println("  found " + device + " at " + device.devIPAddress + ":" + device.devServicePort);
			}
		});
		System.out.println("scan_start ixralin: " + scan.await());
		Reply<Object> stop = new Reply<Object>();
		config.scan_stop(stop);
		System.out.println("scan_stop: " + stop.await());

		// The app: MQTT status push, the broker's settings from the cloud.
		Server broker = AppProcess.broker(null);
		// Hands listener events from whatever thread the MQTT client uses over to this test
		// thread.
		final BlockingQueue<String> mqtt = new ArrayBlockingQueue<String>(10);
		// AppProcess.broker has already set the system property that names this broker's port.
		MQTTManager.getInstance().openMQTT(sdk, 1, new MQTTListener() {
			public void mqttConnSuccess() {
				mqtt.add("connected");
			}

			public void mqttConnFailure(int errorCode) {
				mqtt.add("failure " + errorCode);
			}

			public void mqttMessageArrived(String topic, MqttMessage message) {
			}
		});
		String state = null;
		// Robolectric's main looper only runs queued work when the test idles it, so each round
		// idles it before polling 50 ms for an event. state stays null if nothing arrives.
		for (int i = 0; i < 100 && state == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			state = mqtt.poll(50, TimeUnit.MILLISECONDS);
		}
		System.out.println("MQTT: " + state + " to the broker at 127.0.0.1:" + broker.getPort());
		// Shuts down in the reverse order of setup: the MQTT client first, then the broker, then
		// the push server.
		MQTTManager.getInstance().closeMQTT();
		broker.stopServer();
		pushServer.close();
	}
}
