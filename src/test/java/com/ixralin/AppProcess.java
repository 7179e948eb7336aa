package com.ixralin;

import android.app.Application;

import com.ixralin.BasicSDK.BasicSDK;
import com.ixralin.ConfigSDK.DeviceConfigSDK;
import com.ixralin.DeLanSDK.DeLanSDK;
import com.ixralin.MQTT.MQTTManager;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.broker.security.IAuthenticator;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.RuntimeEnvironment;

/**
 * Each test is a new app process: the SDK singletons (and with BasicSDK the native stand-in's state)
 * start anew; standard output is kept so that codes the cloud "sends" can be read.
 */
public class AppProcess {
	private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private static final PrintStream console = System.out;

	public static Application start() throws Exception {
		for (Class<?> c : new Class<?>[] { DeLanSDK.class, DeviceConfigSDK.class, MQTTManager.class })
			setStatic(c, "instance", null);
		for (String name : new String[] { "basicSDK", "sdkObject", "deviceObj" })
			setStatic(BasicSDK.class, name, null);
		synchronized (printed) {
			printed.reset();
		}
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				console.write(b);
				synchronized (printed) {
					printed.write(b);
				}
			}
		}, true));
		return RuntimeEnvironment.getApplication();
	}

	/** DeLanSDK connected to the cloud stand-in, with a new account user (password "pw") logged in. */
	public static DeLanSDK loggedIn(Application app, String user) {
		DeLanSDK sdk = DeLanSDK.getInstance(app);
		Reply<Object> connect = new Reply<Object>();
		sdk.connect("https://cloud.ixralin.invalid", "app1", "key1", connect);
		connect.get();
		Reply<Object> register = new Reply<Object>();
		sdk.registerUser(user, "pw", "", "", "", "", register);
		register.get();
		Reply<Object> login = new Reply<Object>();
		sdk.login(user, "pw", "", login);
		login.get();
		return sdk;
	}

	/** A Moquette broker on a free port of 127.0.0.1, named to the native stand-in; with no auth, open to anyone. */
	public static Server broker(IAuthenticator auth) throws Exception {
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		Properties p = new Properties();
		p.setProperty("host", "127.0.0.1");
		p.setProperty("port", String.valueOf(port));
		p.setProperty("allow_anonymous", String.valueOf(auth == null));
		p.setProperty("persistence_enabled", "false");
		p.setProperty("telemetry_enabled", "false");
		Server broker = new Server();
		broker.startServer(new MemoryConfig(p), null, null, auth, null);
		System.setProperty("basicsdk.mqtt.server", "127.0.0.1:" + port);
		return broker;
	}

	/** The first group of the last printed match of regex. */
	public static String printed(String regex) {
		String text;
		synchronized (printed) {
			text = printed.toString();
		}
		Matcher m = Pattern.compile(regex).matcher(text);
		String found = null;
		while (m.find())
			found = m.group(1);
		if (found == null)
			throw new AssertionError("nothing printed like " + regex);
		return found;
	}

	private static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}
}
