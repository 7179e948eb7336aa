/*
 * When its broadcast arrives, starts ServerPushService with CMD set to TICK if the service is
 * enabled and Wi-Fi is active; otherwise the tick is dropped.
 */
package com.ixralin.app.push.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.ixralin.app.Util.NetUtil;
import com.ixralin.app.push.ServerPushService;

/**
 * 滴答广播处理
 */
public class TickAlarmReceiver extends BroadcastReceiver {
	PowerManager.WakeLock wakeLock;

	@SuppressLint("Wakelock")
	public void onReceive(Context context, Intent intent) {
		if (!ServerPushService.isEanbled(context))
			return;
		// The enabled check runs first, so NetUtil is not queried at all while the service is off.
		if (!NetUtil.isWiFiActive(context))
			return;
		Intent intent2 = new Intent(context, ServerPushService.class);
		intent2.putExtra("CMD", "TICK");
		context.startService(intent2);
	}
}
