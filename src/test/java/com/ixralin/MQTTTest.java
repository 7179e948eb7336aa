/*
 * Connects the SDK's MQTT manager to a Moquette broker on the loopback address and records every
 * listener callback as a string in events. Callbacks are delivered through the main looper, so
 * await idles it while polling for an event prefix. One test follows a device's status topic
 * through subscribe, publish, unsubscribe and close; the other checks that a refused broker login
 * and a disconnected SDK both reach mqttConnFailure with their codes.
 */
package com.ixralin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixralin.DeLanSDK.DeLanSDK;
import com.ixralin.MQTT.MQTTListener;
import com.ixralin.MQTT.MQTTManager;

import io.moquette.broker.Server;
import io.moquette.broker.security.IAuthenticator;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MQTT status push: broker settings from the cloud stand-in, a real broker (Moquette) on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class MQTTTest {
	/**
	 * The tests fill %s with "cloud"; the same formatted topic then prefixes the expected event
	 * text.
	 */
	static final String STATUS = "/ixralin@broker.example/%s/app/1/json/push/sn/IX10000001/IX10000001-01/dev_service/status";
	Server broker;
	DeLanSDK sdk;
	final List<String> events = new CopyOnWriteArrayList<String>();
	final MQTTListener listener = new MQTTListener() {
		@Override
		public void mqttConnSuccess() {
			events.add("connected");
		}

		@Override
		public void mqttConnFailure(int errorCode) {
			events.add("failure " + errorCode);
		}

		@Override
		public void mqttMessageArrived(String topic, MqttMessage message) {
			events.add(topic + " " + new String(message.getPayload()));
		}
	};

	@Before
	public void setUp() throws Exception {
		broker = AppProcess.broker(new IAuthenticator() {
			@Override
			public boolean checkValid(String clientId, String username, byte[] password) {
				// Only this user and password pair is accepted; any other login is refused.
				return "mqtt-app".equals(username) && "mqtt-secret".equals(new String(password));
			}
		});
		// Set to the pair the authenticator accepts; the second test overwrites the password to
		// get a refused login.
		System.setProperty("basicsdk.mqtt.user", "mqtt-app");
		System.setProperty("basicsdk.mqtt.password", "mqtt-secret");

		sdk = AppProcess.loggedIn(AppProcess.start(), "mqttuser");
	}

	@After
	public void tearDown() {
		broker.stopServer();
	}

	/** Runs the main looper (MQTTManager's Handler) until an event starting with prefix has come. */
	void await(String prefix) throws InterruptedException {
		// At most 200 rounds of 50 ms, about 10 seconds, before failing with the events seen so
		// far.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (String e : events)
				if (e.startsWith(prefix))
					return;
			Thread.sleep(50);
		}
		throw new AssertionError("no " + prefix + " in " + events);
	}

	@Test
	public void statusMessagesOfSubscribedDevicesArrive() throws Exception {
		MQTTManager mqtt = MQTTManager.getInstance();
		mqtt.openMQTT(sdk, 1, listener);
		await("connected");
		mqtt.subscribeMQTTWithDevSN("IX10000001", "IX10000001-01", "ixralin", "json");
		// A second subscription on a plain topic, used below as an end marker.
		mqtt.subscribeMQTTWithDevSN("marker");

		MqttClient device = new MqttClient("tcp://127.0.0.1:" + broker.getPort(), "device1", new MemoryPersistence());
		MqttConnectOptions options = new MqttConnectOptions();
		options.setUserName("mqtt-app");
		options.setPassword("mqtt-secret".toCharArray());
		device.connect(options);
		// QoS 1 and not retained, so only current subscribers receive it.
		device.publish(String.format(STATUS, "cloud"), "{\"power\":1}".getBytes(), 1, false);
		await(String.format(STATUS, "cloud") + " {\"power\":1}");

		mqtt.unsubscribeMQTTWithDevSN("IX10000001", "IX10000001-01", "ixralin", "json");
		device.publish(String.format(STATUS, "cloud"), "{\"power\":0}".getBytes(), 1, false);
		// The marker is published after the unsubscribed status, so once it has arrived the status
		// message has had its chance to arrive too.
		device.publish("marker", "end".getBytes(), 1, false);
		await("marker end");
		assertFalse(events.toString(), events.toString().contains("{\"power\":0}"));

		// Two clients: the manager's and the device's.
		assertEquals(2, broker.listConnectedClients().size());
		mqtt.closeMQTT();
		device.disconnect();
		// Polls up to about 5 seconds for the broker to drop both connections.
		for (int i = 0; i < 100 && !broker.listConnectedClients().isEmpty(); i++)
			Thread.sleep(50);
		assertTrue(broker.listConnectedClients().isEmpty());
	}

	@Test
	public void refusedLoginAndFailedSettingsReachConnFailure() throws Exception {
		System.setProperty("basicsdk.mqtt.password", "wrong");
		MQTTManager.getInstance().openMQTT(sdk, 1, listener);
		// A wrong broker password is expected to end in failure code 6012.
		await("failure 6012");

		Reply<Object> off = new Reply<Object>();
		sdk.diconnect(off);
		assertEquals(0, off.await());
		MQTTManager.getInstance().openMQTT(sdk, 1, listener);
		// After the SDK has disconnected, opening MQTT is expected to fail with -9 instead.
		await("failure -9");
	}
}
