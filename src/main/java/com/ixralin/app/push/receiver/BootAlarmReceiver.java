/*
 * When its broadcast arrives and ServerPushService.isEanbled returns true, starts
 * ServerPushService with the extra CMD set to TICK; otherwise it does nothing.
 */
package com.ixralin.app.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixralin.app.push.ServerPushService;

/**
 * 开机广播处理
 */
public class BootAlarmReceiver extends BroadcastReceiver {
	public void onReceive(Context context, Intent intent) {
		if (!ServerPushService.isEanbled(context))
			return;
		// No Wi-Fi check is made here, unlike the connectivity and tick receivers, so the tick is
		// sent on any network state.
		Intent intent2 = new Intent(context, ServerPushService.class);
		intent2.putExtra("CMD", "TICK");
		context.startService(intent2);
	}
}
