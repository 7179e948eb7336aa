/*
 * When its broadcast arrives, starts ServerPushService with CMD set to RESET, but only if the
 * service is enabled and NetUtil reports Wi-Fi active.
 */
package com.ixralin.app.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixralin.app.Util.NetUtil;
import com.ixralin.app.push.ServerPushService;

/**
 * 连接广播处理
 */
public class ConnectivityAlarmReceiver extends BroadcastReceiver {
	public void onReceive(Context context, Intent intent) {
		if (!ServerPushService.isEanbled(context))
			return;
		// Any other network state, including no connection at all, sends nothing to the service.
		if (!NetUtil.isWiFiActive(context))
			return;
		Intent intent2 = new Intent(context, ServerPushService.class);
		intent2.putExtra("CMD", "RESET");
		context.startService(intent2);
	}
}
