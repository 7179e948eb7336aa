/*
 * Static helpers for registering with the push service and posting notifications.
 * registerPushMessage checks the "OpenFlag" preference shared with ServerPushService and signs
 * corpId plus appId with corpKey through MD5. startWork then hands the resulting PushAppInfo to
 * ServerPushService as an intent extra. NotifyMessage builds a launcher intent for the builder's
 * target activity, carrying the content as "extra" for PushActivity to read, and posts it under a
 * time-based id.
 */
package com.ixralin.app.push;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.ixralin.Encrypt.MD5;
import com.ixralin.app.Util.ResourceUtil;

import java.util.Date;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
@SuppressLint("NewApi")
public class PushManager {

	/**
	 * @param corpId
	 *            用户ID
	 * @param corpKey
	 *            用户key
	 * @param appId
	 *            应用程序ID
	 * @param sDefLogo
	 *            图标资源
	 * @param activityName
	 *            通知点击后调用的class
	 * @param intentFilterAction
	 *            通知点击后调用的class的intent-filter属性action
	 * @return
	 */
	public static boolean registerPushMessage(Context context,
			String corpId, String corpKey, String appId, String sDefLogo,
			String activityName,String intentFilterAction) {
		// Returns false without starting the service when the user has turned push off; the
		// preference defaults to true, so a fresh install counts as enabled.
		if (!isPushEnabled(context))
			return false;
		// Only the resulting signature goes into PushAppInfo.mSign; corpKey itself is not stored
		// there.
		String sSign = MD5.getMD5String(corpId + appId + "Example-Push",
				"", corpKey);
		PushAppInfo appInfo = new PushAppInfo(appId, corpId, sSign, context
				.getPackageName(), sDefLogo);
		return startWork(context, appInfo,activityName,intentFilterAction);
	}

	public static boolean unRegisterPushMessage(Context context,
			String corpId,String appId) {
		return true;

	}
	public static boolean startWork(Context context, PushAppInfo appInfo,
			String notifyIntent,String intentFilterAction) {

		Intent intent = new Intent(context, ServerPushService.class);
		intent.putExtra("appInfo", appInfo);
		// startService creates ServerPushService if it is not yet running, and its onCreate opens
		// the server connection.
		context.startService(intent);
		return true;

	}

	public static boolean isPushEnabled(Context context) {
		// Reads the same "PushMessage" file and "OpenFlag" key that ServerPushService.setEanbled
		// writes, so both classes agree on whether push is on.
		SharedPreferences sp = context.getSharedPreferences(
				"PushMessage", Context.MODE_PRIVATE);
		if (sp != null) {
			return sp.getBoolean("OpenFlag", true);
		}
		return true;

	}

	public static void setTags(Context context, List<String> tags) {

	}

	public static void delTags(Context context, List<String> tags) {

	}

	public static void activityStarted(Activity context) {

	}

	public static void activityStoped(Activity context) {

	}
	/**
	 * 自定义通知栏
	 * @param context
	 *            上下文
	 * @param id
	 *            通知栏基调ID:
	 * @param notificationBuilder
	 *            通知栏创建器
	 */
	public static void setNotificationBuilder( Context context,int id ,PushNotificationBuilder notificationBuilder) {
    	
    }
    /**
	 * 默认自定义通知栏
	 * @param notificationBuilder
	 *            通知栏创建器
	 */
	public static void setDefaultNotificationBuilder( Context context, PushNotificationBuilder notificationBuilder) {

    }
    /**
	 * 媒体消息自定义通知栏
	 * @param notificationBuilder
	 *            通知栏创建器
	 */
	public static void setMediaNotificationBuilder( Context context,PushNotificationBuilder notificationBuilder) {

    }
    /**
	 * 显示通知消息
	 */
    @SuppressLint("NewApi")
	public static boolean NotifyMessage(Context context,PushNotificationBuilder builder,String sMsgId,
			String subject,String body,String content) {
        try{
		Intent intent = new Intent(Intent.ACTION_MAIN);
	    intent.addCategory(Intent.CATEGORY_LAUNCHER);
	    // The launched component is the builder's notify class inside this app's own package; a
	    // null builder or class throws, and the method then returns false.
	    intent.setComponent(new ComponentName(context.getPackageName(), builder.getNotifyClass().getName()));
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	    intent.putExtra("extra", content);
	    // Truncating the millisecond clock to int gives notifications posted in different
	    // milliseconds distinct ids and request codes. Each PendingIntent therefore keeps its own
	    // "extra" instead of having FLAG_UPDATE_CURRENT overwrite an earlier one. The value may be
	    // negative, which notify accepts.
	    int notifyId=(int)new Date().getTime();
	    PendingIntent messagePendingIntent = PendingIntent.getActivity(context, notifyId,intent,
		    PendingIntent.FLAG_UPDATE_CURRENT);
	    
	    int iconId = 0;
	    // PushIcon 0 selects the drawable named "icon" from this package; any other value is used
	    // directly as a resource id.
	    if(PushIConstants.PushIcon==0)
	       iconId =ResourceUtil.getDrawableId(context, "icon");
	    else  
	    	iconId =PushIConstants.PushIcon;
	    Notification.Builder nbuilder=new Notification.Builder(context)
	               .setTicker(builder.getTickerText()).setSmallIcon(iconId);
	    
	    Notification notify = nbuilder.setContentIntent(messagePendingIntent)
	            .setContentTitle(subject).setContentText(body).build();
	    NotificationManager messageNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    messageNotificationManager.notify(notifyId, notify);
	    return true;
        }catch(Exception ex){
        }
	    // Any exception while building or posting the notification is swallowed and reported only
	    // as false.
	    return false;
    }
}
