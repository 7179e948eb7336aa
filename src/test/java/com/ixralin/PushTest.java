/*
 * Runs the push application, service, receivers, activity and manager under Robolectric against
 * one push server shared by all tests. The service tests start RecordingService, wait until the
 * server counts exactly one registered client, push messages and then read the posted
 * notifications through the shadow NotificationManager. Because the server lives for the whole
 * class, tearDown destroys each started service and startService first waits until earlier clients
 * have gone. Other tests check which service intents the application, receivers and manager start,
 * the binder's status and token, and how the activity shows pushed content.
 */
package com.ixralin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixralin.app.push.IServicePush;
import com.ixralin.app.push.PushActivity;
import com.ixralin.app.push.PushApplication;
import com.ixralin.app.push.PushManager;
import com.ixralin.app.push.PushNotificationBuilder;
import com.ixralin.app.push.ServerPushService;
import com.ixralin.app.push.receiver.TickAlarmReceiver;
import com.ixralin.stubs.PushServerStub;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The push components as Android runs them, against the push server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/** One server for the class. */
	static PushServerStub server;
	/**
	 * The Robolectric application, cast; the tests expect it to be a PushApplication.
	 */
	PushApplication app;
	ServiceController<? extends ServerPushService> controller;

	/**
	 * Records each pushMessage call as "title|abstract|content" in a static list, so the strings
	 * can be checked after the service has handled a push.
	 */
	public static class RecordingService extends ServerPushService {
		static final List<String> pushed = new ArrayList<String>();

		@Override
		public void pushMessage(String title, String abstractStr, String content) {
			pushed.add(title + "|" + abstractStr + "|" + content);
		}
	}

	@Before
	public void setUp() throws Exception {
		// Created once and kept in the static field; port 0 is passed and the port actually used
		// is read back with getPort.
		if (server == null)
			server = new PushServerStub(0, "7", "3", "push-key");
		app = (PushApplication) RuntimeEnvironment.getApplication();
		// Points the application at the server with the same corp id, app id and key the server
		// was built with, each in its own constructor's order.
		app.setPushAppParameter(0, "Test push", "127.0.0.1", server.getPort(), "3", "7", "push-key");
	}

	@After
	public void tearDown() {
		// Destroys the service this test started so its registration ends before the next test
		// counts clients.
		if (controller != null)
			controller.destroy();
	}

	List<Notification> notifications() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getAllNotifications();
	}

	void waitFor(String what, java.util.concurrent.Callable<Boolean> done) throws Exception {
		// Polls up to 200 times at 50 ms, about 10 seconds, then asserts once more so the failure
		// names what never happened.
		for (int i = 0; i < 200 && !done.call(); i++)
			Thread.sleep(50);
		assertTrue(what, done.call());
	}

	/** Creates and starts the service as Android would and waits until it has registered. */
	void startService() throws Exception {
		// Waits for registrations left by an earlier test to end, so the count of 1 below can only
		// be this service.
		waitFor("earlier clients gone", () -> server.registeredClients() == 0);
		controller = Robolectric.buildService(RecordingService.class, new Intent()).create().startCommand(0, 1);
		waitFor("registered", () -> server.registeredClients() == 1);
	}

	void push(String corpId, String msgId, String title) {
		// The fourth argument is false, and the content is a JSON object with type 1 and the title
		// as its text.
		server.push(corpId, msgId, false, title, "abstract of " + title, "{\"t\":1,\"c\":\"" + title + "\"}");
	}

	@Test
	public void applicationOpensAndClosesPush() {
		app.openPush();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(ServerPushService.class.getName(), started.getComponent().getClassName());
		app.closePush();
		assertEquals(ServerPushService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

		// Once push is disabled, openPush starts no service at all.
		ServerPushService.setEanbled(app, false);
		app.openPush();
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void serviceTurnsPushedMessagesIntoNotifications() throws Exception {
		startService();
		// Pushed with the flag true; the test expects the server to receive an acknowledgment for
		// 101.
		server.push("7", "101", true, "Door open", "Front door opened", "{\"t\":1,\"c\":\"<b>Front door</b>\"}");
		waitFor("notified", () -> notifications().size() == 1);
		Notification n = notifications().get(0);
		// The notification's RemoteViews are inflated to read the title and abstract from their
		// text views.
		View view = n.contentView.apply(app, null);
		assertEquals("Door open", ((TextView) view.findViewById(R.id.notificat_title)).getText().toString());
		assertEquals("Front door opened", ((TextView) view.findViewById(R.id.notificat_context)).getText().toString());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(PushActivity.class.getName(), open.getComponent().getClassName());
		// The tap intent opens PushActivity with the full JSON content as its "extra" string.
		assertEquals("{\"t\":1,\"c\":\"<b>Front door</b>\"}", open.getStringExtra("extra"));
		waitFor("acknowledged", () -> server.acknowledged().contains("101"));

		// pushMessage is expected to run via the main looper, so it is idled before the recorded
		// list is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(RecordingService.pushed.contains("Door open|Front door opened|{\"t\":1,\"c\":\"<b>Front door</b>\"}"));

		// a client that binds for the status and leaves does not stop the push; a long title comes in two reads
		controller.bind().unbind();
		// 700 copies of a character that takes 3 bytes in UTF-8, so the title alone is 2100 bytes.
		String title = new String(new char[700]).replace('\0', '门');
		server.push("7", "102", false, title, "long", "{\"t\":1,\"c\":\"long\"}");
		waitFor("second", () -> notifications().size() == 2);
		view = notifications().get(1).contentView.apply(app, null);
		assertEquals(title, ((TextView) view.findViewById(R.id.notificat_title)).getText().toString());
	}

	@Test
	public void repeatedIdsAndOtherCorpsGiveNoNotification() throws Exception {
		startService();
		push("7", "201", "first");
		push("7", "202", "second");
		// Of the five pushes, the repeated id 201 and the one for corp 8 must be dropped, leaving
		// 3 notifications.
		push("7", "201", "first again");
		push("8", "203", "other corp");
		push("7", "204", "third");
		waitFor("third", () -> notifications().size() == 3);
		// Gives a wrongly shown extra message time to appear before the count is checked again.
		Thread.sleep(300);
		assertEquals(3, notifications().size());
		// 202 went out with the flag false and is expected to stay unacknowledged.
		assertFalse(server.acknowledged().contains("202"));
	}

	@Test
	public void binderSetsPushStatusAndToken() throws Exception {
		// Created but not started, so the binder is tested without a server registration.
		controller = Robolectric.buildService(ServerPushService.class).create();
		IServicePush push = IServicePush.Stub.asInterface(controller.get().onBind(new Intent()));
		// Push starts out enabled; disabling it through the binder is also seen by
		// PushManager.isPushEnabled.
		assertTrue(push.iIsEanbled());
		push.iSetEanbled(false);
		assertFalse(push.iIsEanbled());
		assertFalse(PushManager.isPushEnabled(app));
		push.iSetCommonStatus(true);
		assertTrue(push.iGetCommonStatus());
		String token = push.iGetPushTokenId();
		// The token is 32 uppercase hex digits and must stay the same across calls.
		assertTrue(token.matches("[0-9A-F]{32}"));
		assertEquals(token, push.iGetPushTokenId());
	}

	@Test
	public void receiversStartTheServiceWhileEnabled() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		// Boot completion starts the service with CMD "TICK".
		assertEquals("TICK", shadowOf(app).getNextStartedService().getStringExtra("CMD"));

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A mobile connection starts nothing; only the Wi-Fi connection below restarts the
		// service, with CMD "RESET".
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("RESET", shadowOf(app).getNextStartedService().getStringExtra("CMD"));

		// The alarm receiver is called directly and also starts the service with "TICK".
		new TickAlarmReceiver().onReceive(app, new Intent(app, TickAlarmReceiver.class));
		assertEquals("TICK", shadowOf(app).getNextStartedService().getStringExtra("CMD"));

		// Once disabled, none of boot, connectivity or the alarm starts the service.
		ServerPushService.setEanbled(app, false);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		new TickAlarmReceiver().onReceive(app, new Intent(app, TickAlarmReceiver.class));
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void activityShowsTheMessageAndCloses() {
		Intent text = new Intent(app, PushActivity.class).putExtra("extra", "{\"t\":1,\"c\":\"<b>Hello</b> 50% off #1\"}");
		PushActivity activity = Robolectric.buildActivity(PushActivity.class, text).setup().get();
		WebView web = activity.findViewById(R.id.webview);
		// Content type 1 is put into an HTML body as is, keeping markup and the percent and hash
		// signs.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<body><b>Hello</b> 50% off #1</body>"));
		// A volume key does not close the activity; a click on the left text view does.
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(activity.isFinishing());
		activity.findViewById(R.id.left_text).performClick();
		assertTrue(activity.isFinishing());
		// With no extra at all the activity still opens and stays open.
		activity = Robolectric.buildActivity(PushActivity.class, new Intent(app, PushActivity.class)).setup().get();
		assertFalse(activity.isFinishing());

		Intent url = new Intent(app, PushActivity.class).putExtra("extra", "{\"t\":2,\"c\":\"https://example.com/news\"}");
		activity = Robolectric.buildActivity(PushActivity.class, url).setup().get();
		// Content type 2 is loaded as a URL instead of as HTML.
		assertEquals("https://example.com/news", shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void managerRegistersTheAppAndNotifies() {
		assertTrue(PushManager.registerPushMessage(app, "7", "corp-key", "3", "icon", PushActivity.class.getName(), ""));
		Intent started = shadowOf(app).getNextStartedService();
		controller = Robolectric.buildService(ServerPushService.class, started).create().startCommand(0, 1);
		// Registration stores the key list as corp id and app id joined by "@", plus an entry
		// under that key starting with "7&3&".
		String keys = app.getSharedPreferences("PushMessage", Context.MODE_PRIVATE).getString("Keys", "");
		assertEquals("7@3", keys);
		assertTrue(app.getSharedPreferences("PushMessage", Context.MODE_PRIVATE).getString("7@3", "").startsWith("7&3&"));

		PushNotificationBuilder builder = new PushNotificationBuilder("7", "3", "corp-key", app.getPackageName(),
				"New", "icon", PushActivity.class);
		// Notifies directly through a builder, without the server, and the last posted
		// notification must open PushActivity.
		assertTrue(PushManager.NotifyMessage(app, builder, "1", "Subject", "Body", "{\"t\":1,\"c\":\"x\"}"));
		Notification n = notifications().get(notifications().size() - 1);
		assertEquals(PushActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		ServerPushService.setEanbled(app, false);
		// Registration is refused once push is disabled.
		assertFalse(PushManager.registerPushMessage(app, "7", "corp-key", "3", "icon", PushActivity.class.getName(), ""));
	}
}
