package com.ixralin.app.push;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;
import android.widget.RemoteViews;

import com.ixralin.Encrypt.MD5;
import com.ixralin.app.Util.ResourceUtil;
import com.ixralin.app.push.receiver.TickAlarmReceiver;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class ServerPushService extends ServerPushServiceBase {
	private static final String TAG = "ServerPushService";
	
	protected PendingIntent tickPendIntent;

	/**
	 * Only one connection thread is kept; resetClient and onDestroy stop and clear it before it is
	 * replaced or the service ends.
	 */
	private ServerPushServiceBase.MessageThread messageThread = null;
	/**
	 * These copies are taken when the class is initialised, so later changes to PushIConstants do
	 * not reach them. resetClient builds its address from PushIConstants directly instead.
	 */
	public final static String remoteAddress = PushIConstants.PushAddress;
	public final static int remotePort = PushIConstants.PushPort;

	/**
	 * The no-argument Handler binds to the Looper of the thread constructing the service, so
	 * pushMessage runs there rather than on the caller's thread.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Messages with what 1 carry a three-element String array in the order title,
			// abstract, content, as built in NotificatioMessage.
			if(msg.what == 1){
				String ss[] = (String[])msg.obj;
				pushMessage(ss[0],ss[1],ss[2]);
			}
		}
	};
	
	/** 消息已显示在通知栏后调用，子类可重写 */
	public void pushMessage(String title,String abstractStr,String content) {
	}
	public static boolean getCommonStatus(Context context){
		SharedPreferences preferences = context.getSharedPreferences("PushMessage", MODE_PRIVATE);
		// Defaults to false when "CommonStatus" has never been written; the same file also holds
		// "OpenFlag".
		boolean commonStatus = preferences.getBoolean("CommonStatus", false);
		Log.i("hw", commonStatus+"CommonStatus");
		return commonStatus;
	}
	public static void setCommonStatus(Context context, boolean status){
		SharedPreferences preferences = context.getSharedPreferences("PushMessage", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("CommonStatus", status);
		// commit writes synchronously before returning.
		editor.commit();
	}
	

	/**
	 * Binder returned by onBind; each call delegates to a static preference helper or to
	 * getPushTokenId, with this service as the Context.
	 */
	IServicePush.Stub stub = new IServicePush.Stub() {
		
		@Override
		public void iSetEanbled(boolean bRun) throws RemoteException {
			setEanbled(ServerPushService.this, bRun);
		}
		
		@Override
		public boolean iIsEanbled() throws RemoteException {
			return isEanbled(ServerPushService.this);
		}
		@Override
		public boolean iGetCommonStatus() throws RemoteException {
			return getCommonStatus(ServerPushService.this);
		}
		@Override
		public void iSetCommonStatus(boolean status) throws RemoteException {
			setCommonStatus(ServerPushService.this, status);
		}
		@Override
		public String iGetPushTokenId() throws RemoteException {
			return getPushTokenId(ServerPushService.this);
		}
	};
	
    @Override
	public IBinder onBind(Intent intent) {
		return stub;
	}
    
    /**
     * Only changes the flag; it neither starts nor stops the service, which
     * PushApplication.openPush and closePush do.
     */
    public static void setEanbled(Context context,boolean bRun){
    	SharedPreferences sp = context.getSharedPreferences(
				"PushMessage", Context.MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor editor=sp.edit();
			editor.putBoolean("OpenFlag", bRun);
			editor.commit();
		}
    }
    public static boolean isEanbled(Context context){
    	SharedPreferences sp = context.getSharedPreferences(
				"PushMessage", Context.MODE_PRIVATE);
		if (sp != null) {
			// A missing "OpenFlag" counts as enabled.
			boolean bl=sp.getBoolean("OpenFlag", true);
			Log.i("hw", "推送值"+context.toString()+bl);
			return bl;
		}
		return true;
    }
    
	PowerManager.WakeLock wakeLock;
	KeyguardManager.KeyguardLock kl;
	
	@Override
	public void onCreate() {
		super.onCreate();
		setTickAlarm();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The partial wake lock is acquired only by the "TICK" and "RESET" commands and released
		// by tryReleaseWakeLock.
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"OnlineService");

		resetClient();
	}

	protected void setTickAlarm() {
		AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(this, TickAlarmReceiver.class);
		int requestCode = 0;
		// Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every onCreate,
		// so setRepeating replaces the earlier alarm instead of adding a second one.
		tickPendIntent = PendingIntent.getBroadcast(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		long triggerAtTime = System.currentTimeMillis();
		// 5 * 60 * 1000 = 300000 ms, a five-minute period; the first broadcast is due at once
		// because the trigger time is the current clock.
		int interval = 5 * 60 * 1000;
		alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtTime, interval, tickPendIntent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("test", "on statr Command=1");
		// The system passes a null intent when it restarts a sticky service after killing its
		// process, so there is no command to read.
		if (intent == null) {
			return START_STICKY;
		}
		
		String cmd = intent.getStringExtra("CMD");
		// A missing "CMD" becomes empty, so a plain startService such as PushManager.startWork
		// acquires nothing and leaves the running thread alone.
		cmd = cmd == null ? "" : cmd;
		
		if (cmd.equals("TICK")) {
			if(wakeLock!= null &&  !wakeLock.isHeld())wakeLock.acquire();
		}
	 
		if (cmd.equals("RESET")) {
			if(wakeLock!= null &&  !wakeLock.isHeld())wakeLock.acquire();
			resetClient();
		}
		// START_REDELIVER_INTENT is passed in the flags argument, and the base class's return
		// value decides how the system restarts the service.
		return super.onStartCommand(intent, START_REDELIVER_INTENT ,startId);
	}
    
    public boolean onUnbind(Intent intent) {
    	try {
        	Log.d("test", "push service is unbind");
    	} catch (Exception ex) {
		}
    	return super.onUnbind(intent);
    }	
	
	protected void resetClient() {
		try {
			if (messageThread != null) {
				// Failures while stopping the old thread are ignored, so a new thread is still
				// created.
				messageThread.userStop();				
				messageThread.stop();
				messageThread = null;
			}
		} catch (Exception ex) {
		}

		Log.d("test", "rest client");
		
		// The token is refreshed from getPushTokenId before each new connection.
		sTokenId = getPushTokenId(this);
		String sAddress = getServerAddress();
		try {
			Log.d("test", "test ip=" + sAddress);
			messageThread = new MessageThread(this, sAddress);
		// The registration signature here is MD5.getMD5String of PushKey alone, unlike
		// PushManager.registerPushMessage, which signs the ids with the key; the logo is empty.
		messageThread.addNotify(new PushAppInfo(PushIConstants.PushAppId,PushIConstants.PushCorpId,MD5.getMD5String(PushIConstants.PushKey),getPackageName(),""));

		// A failure while creating or starting the thread is swallowed; the next "RESET" command
		// calls resetClient again.
		messageThread.start();
		} catch (Exception ex2) {
		}
	}
	@Override
	public void onDestroy() {
		try {
			if (messageThread != null) {
				messageThread.userStop();
				messageThread.stop();
				messageThread = null;
				
			}
		} catch (Exception ex) {
		}
		// Releasing here means a lock acquired by a command does not keep the CPU awake after the
		// service ends.
		tryReleaseWakeLock();
		Log.i("hw", "onDestroy");
		super.onDestroy();
	}

	protected void tryReleaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}
	/**
	 * 检查网络连接
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					// Any single network in CONNECTED state counts; the method returns false when
					// the connectivity service or its network list is unavailable.
					if (NetworkInfo.State.CONNECTED == info[i].getState()) {
						return true;
					}
				}
			}
		}
		return false;
	}
	private String getServerAddress() {
		return "http://" + PushIConstants.PushAddress + ":" + PushIConstants.PushPort;
	}	
    public static Document getXmlDoc(byte[] xml, int offset, int length) throws Exception {
		// 建立 DOM 解析器
    	DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
    	// 禁止 DOCTYPE，防止外部实体注入；不支持时忽略
    	try {
    		domfac.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    	} catch (ParserConfigurationException e) {
    	}
    	DocumentBuilder dombuilder=null;
		try {
			dombuilder = domfac.newDocumentBuilder();
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		}
		Document doc=null;
		// offset and length select a slice of the array, so a message can be parsed in place
		// within a larger buffer.
		InputStream is = new ByteArrayInputStream(xml, offset, length);
		try{
			doc = dombuilder.parse(is);
		}catch(SAXException err){
			err.printStackTrace();
			// The rethrown exceptions are new instances without message or cause; the original
			// appears only in the printed stack trace.
			throw new SAXException();
		}catch(IOException err){
			err.printStackTrace();
			throw new IOException();
		}finally{
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
				throw new IOException();
			}			
		}		
		return doc;
	}
    
    public static Document getXmlDoc(String xml) throws Exception {
		// 建立 DOM 解析器
    	DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
    	// 禁止 DOCTYPE，防止外部实体注入；不支持时忽略
    	try {
    		domfac.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    	} catch (ParserConfigurationException e) {
    	}
    	DocumentBuilder dombuilder=null;
    	try {
			dombuilder = domfac.newDocumentBuilder();
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		}
		Document doc=null;
		// Encoding as UTF-8 matches the parser's default for XML without an encoding declaration.
		InputStream is = new ByteArrayInputStream(xml.getBytes("UTF-8"));
		try{
			doc = dombuilder.parse(is);
		}catch(SAXException err){
			err.printStackTrace();
			throw new SAXException();
		}catch(IOException err){
			err.printStackTrace();
			throw new IOException();
		}finally{
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
				throw new IOException();
			}			
		}		
		return doc;
	}
	BroadcastReceiver screenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (kl != null) {
				kl.reenableKeyguard();
			}
			// The receiver unregisters itself after its first broadcast, so each registration
			// handles a single event.
			unregisterReceiver(screenReceiver);
		}
	};
	public void trySystemSleep() {
		
		// Only drops the wake lock, letting the device sleep until the next tick alarm.
		tryReleaseWakeLock();
	}


	@Override
	protected void postNotifyMessage(int notifyId,
			String localId,String activityName,String notifyLogo,
			String sNotifyData,String tickerText,String subject,String body,String content,String msgId) {
		try {
			Intent intent = new Intent(Intent.ACTION_MAIN);
		    intent.addCategory(Intent.CATEGORY_LAUNCHER);
		    // Tapping opens PushActivity, which reads "extra" as its JSON payload; msgId and
		    // localId travel along in the same intent.
		    intent.setComponent(new ComponentName(getPackageName(), PushActivity.class.getName()));
		    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK );	     
	  		intent.putExtra("extra", content);
	  		intent.putExtra("msgId",msgId);
	  		intent.putExtra("localId",localId);

	  		// notifyId doubles as the request code, so each notification gets its own
	  		// PendingIntent. Reusing an id replaces the earlier notification and, through
	  		// FLAG_UPDATE_CURRENT, its extras.
	  		PendingIntent messagePendingIntent = PendingIntent.getActivity(this, notifyId, intent,
			    PendingIntent.FLAG_UPDATE_CURRENT);	  		
		    int iconId = 0;
		    if(PushIConstants.PushIcon==0)
		       iconId =ResourceUtil.getDrawableId(this, "icon");
		    else  
		    	iconId =PushIConstants.PushIcon;
		    
			Notification notify = new Notification(iconId,  PushIConstants.PushAppTitle, System.currentTimeMillis());
			
			RemoteViews remoteView = new RemoteViews(this.getPackageName(),ResourceUtil.getLayoutId(this, "item_push_notification"));
			remoteView.setImageViewResource(ResourceUtil.getId(this, "image"), iconId);
			remoteView.setTextViewText(ResourceUtil.getId(this, "notificat_context"), body);
			remoteView.setTextViewText(ResourceUtil.getId(this, "notificat_title"), subject);
			Calendar c = Calendar.getInstance();
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int minute = c.get(Calendar.MINUTE);
			// Example: 9:05 shows as "09:05"; each ternary yields either a String or an Integer,
			// and both concatenate as text.
			remoteView.setTextViewText(ResourceUtil.getId(this, "notificat_time"), (hour < 10 ? ("0"+hour): hour)+":"+ (minute < 10 ? ("0"+minute): minute));
			notify.contentView = remoteView;
			
			
			// An empty ticker falls back on the default locale's country: "CN" in any letter case
			// gives the Chinese text, and any other or missing country gives "New Message".
			if (tickerText == null||tickerText.length()==0) {
				
				Locale locale = Locale.getDefault();
				String country = locale == null ? "" : locale.getCountry();
				if(country==null)country="";
				if(country.compareToIgnoreCase("cn")==0){
					tickerText = "新消息";				
				}else{
				   tickerText = "New Message";
				}
			}
			notify.tickerText = tickerText;
			notify.defaults = Notification.DEFAULT_SOUND;
			// FLAG_AUTO_CANCEL removes the notification once tapped; these assignments replace any
			// earlier flags and defaults rather than adding to them.
			notify.flags = Notification.FLAG_AUTO_CANCEL;
			notify.contentIntent = messagePendingIntent;
			
			NotificationManager messageNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			messageNotificationManager.notify(notifyId, notify);
		} catch (Exception ex) {
			// Failures are only logged, so a bad layout or resource name drops the notification
			// while NotificatioMessage still forwards the message.
			Log.d("postNotifyMessage", String.valueOf(ex.getMessage()));
		}
	}

	/**
	 * Starts at 0 for each service instance, so ids restart after the service is recreated and can
	 * replace notifications left by an earlier instance.
	 */
	int notifyId = 0;

	@Override
	protected void NotificatioMessage(String sLocalId, String activityName,
			String notifyLogo, String sTickMsg, String corpId, String appId,
			String title, String abstractStr, String content,String msgId) {
		if (corpId==null)corpId="";
		if (appId==null)appId="";		
		// Post-increment: the first message uses id 0, the second id 1, and so on.
		postNotifyMessage(notifyId++, sLocalId,activityName,notifyLogo,"",sTickMsg,title ,abstractStr, content,msgId);
		Message msg=handler.obtainMessage();
		msg.what=1;
		msg.obj=new String[]{title ,abstractStr, content};
		// sendMessage queues the pushMessage call, so subclasses see the message only after the
		// notification has been posted, on the handler's thread.
		handler.sendMessage(msg);
		
	}

}
