/*
 * Runs as a sticky Android service that keeps a long-lived XML-over-TCP connection to a push
 * server. Over that connection it registers the app with a signed auth request, sends periodic
 * heartbeats and passes received messages to overridable notification hooks. Apps to notify are
 * persisted in the "PushMessage" preferences and merged into the worker thread's list on each
 * start command. The inner MessageThread owns the connection, either through run() over a blocking
 * Socket or through clientRun() over a non-blocking SocketChannel with a Selector; both feed raw
 * bytes to onRecvicePackage, which splits the stream into top-level elements and dispatches them.
 * The stop flag, the token and the recent message ids are static and so shared by every instance
 * in the process.
 */
package com.ixralin.app.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Log;

import com.ixralin.Encrypt.MD5;
import com.ixralin.app.Util.SharePreferenceUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class ServerPushServiceBase extends Service {

	/**
	 * Worker that owns the connection; onDestroy stops it, and onStartCommand only hands it app
	 * entries when it is non-null.
	 */
	private MessageThread messageThread = null;
	/**
	 * Cached device token, filled lazily by getPushTokenId and sent as the heartbeat appkey and
	 * the auth token.
	 */
	public static String sTokenId = "";
	/**
	 * Process-wide stop request; run() checks it at the top of each pass, after the handshake
	 * check and before dispatching received data, and leaves its loop when it is set.
	 */
	static boolean isStop = false;
	static public void setStop(boolean flag){
		isStop = flag;
	}
	
	//消息列表
	static String[] msgIdList = new String[10];
	
	/**
	 * Slot of the most recently stored id in the static ten-slot msgIdList; OnReceiveMessage
	 * pre-increments it, so slot 0 is first written only after the list is compacted.
	 */
	static int idIndex = 0;
	/**
	 * Comma-separated ids of messages that asked for a receipt; run() sends them back after each
	 * received chunk and then sets this to null.
	 */
	String msgIds = "";
	
	// 1: non-blocking SocketChannel, 2: blocking Socket
	public int m_nSocketType = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Stores under "IsRuning" whether the push worker is active; any error leaves the stored flag
	 * unchanged.
	 */
	private void updateStatus(boolean bRun) {
		try {
			SharedPreferences preferences = this.getSharedPreferences("PushMessage", MODE_PRIVATE);
			if (preferences == null)
				return;

			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("IsRuning", bRun);
			editor.commit();
		} catch (Exception ex) {
		}
	}

	/**
	 * Reads the "OpenFlag" switch; a missing file, a missing key or any exception counts as
	 * enabled, so push is on unless it is switched off explicitly.
	 */
	public boolean isEanbled() {
		try {
			SharedPreferences preferences = this.getSharedPreferences("PushMessage", MODE_PRIVATE);
			if (preferences == null)
				return true;

			return preferences.getBoolean("OpenFlag", true);
		} catch (Exception ex) {
			return true;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// A disabled service stops itself at once and records that it is not running.
		if (!isEanbled()) {
			stopSelf();
			updateStatus(false);
			return;
		}
	}

	@Override
	public void onDestroy() {
		// The flag is cleared before the teardown, so it is reset even when stopping the thread
		// throws.
		updateStatus(false);
		try {
			if (messageThread != null) {
				// userStop clears the loop flag and closes the socket before the thread is
				// stopped; any exception from either call is swallowed.
				messageThread.userStop();
				messageThread.stop();
				messageThread = null;
			}
		} catch (Exception ex) {
		}

		super.onDestroy();
	}

	/**
	 * True as soon as any network reported by ConnectivityManager is CONNECTED; a null manager or
	 * a null array gives false, and both loops then sleep 40 s.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return false;
		NetworkInfo[] info = cm.getAllNetworkInfo();
		if (info != null) {
			for (int i = 0; i < info.length; i++) {
				if (NetworkInfo.State.CONNECTED == info[i].getState())
					return true;
			}
		}

		return false;
	}

	/**
	 * Looks first in the static cache, then under "DLToKenId" in shared preferences, and only then
	 * makes a new random UUID hashed with MD5 and a fixed salt. The new token is persisted, so it
	 * stays the same across restarts.
	 */
	public static String getPushTokenId(Context context) {
		if(sTokenId==null || "".equals(sTokenId)){
			sTokenId = (String)SharePreferenceUtil.get(context, "DLToKenId","");
		}
		if (!"".equals(sTokenId)) {
			return sTokenId;
		}
		sTokenId = UUID.randomUUID().toString();
		sTokenId = MD5.getMD5String(sTokenId,"Ixralin-push-v1.0.1");
		SharePreferenceUtil.put(context, "DLToKenId", sTokenId);
		return sTokenId; 
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			// A null intent (as START_STICKY delivers after a restart) or an intent without
			// "appInfo" reloads every persisted app entry and offers each to the thread, whose
			// addNotify skips duplicates.
			if (intent == null || !intent.hasExtra("appInfo")) {
				if (messageThread != null) {
					List<PushAppInfo> lst = new ArrayList<PushAppInfo>();
					loadAppInfo(lst);
					
					for(PushAppInfo push:lst){
						messageThread.addNotify(push);
					}
				}
				return START_STICKY;
			}

			// The extra must be a Serializable PushAppInfo; a failed cast lands in the catch and
			// the command is ignored.
			PushAppInfo pushTask = (PushAppInfo) intent.getSerializableExtra("appInfo");
			if (pushTask == null)
				return START_STICKY;
			List<PushAppInfo> lst = new ArrayList<PushAppInfo>();

			loadAppInfo(lst);

			// The entry is persisted before it reaches the thread, so it survives a restart.
			WriteAppInfo(pushTask);

			if (messageThread != null) {
				messageThread.addNotify(pushTask);
			}
		} catch (Exception ex) {
		}
		// Returned on every path, so the system recreates a killed service and calls this again
		// with a null intent.
		return START_STICKY;
	}

	/**
	 * "Keys" holds a comma-separated list of corpId@appId keys, and each key maps to
	 * "corpId&appId&sign&defLogo&packageName". Writing the same app again overwrites its value but
	 * does not repeat its key.
	 */
	private void WriteAppInfo(PushAppInfo pushApp) {
		try {
			int nPos;
			SharedPreferences preferences = this.getSharedPreferences("PushMessage", MODE_PRIVATE);
			if (preferences == null)
				return;

			String sAllKey = preferences.getString("Keys", "");
			if (sAllKey == null)
				sAllKey = "";

			String sKey = pushApp.mCorpId + "@" + pushApp.mAppId;

			if (sAllKey.length() == 0)
				sAllKey = sKey;
			else {
				// Wrapping both sides in commas makes this an exact-item match. With Keys
				// "a@1,ab@1" and key "b@1", ",b@1," does not occur in ",a@1,ab@1,", whereas a
				// plain substring test would match inside "ab@1".
				nPos = ("," + sAllKey + ",").indexOf("," + sKey + ",");
				if (nPos < 0) {
					sAllKey = sAllKey + "," + sKey;
				}
			}

			String appInfo = pushApp.mCorpId + "&" + pushApp.mAppId + "&";
			appInfo += pushApp.mSign + "&";
			appInfo += pushApp.mDefLogo + "&";
			appInfo += pushApp.mPackageName;

			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("Keys", sAllKey);
			editor.putString(sKey, appInfo);
			editor.commit();
		} catch (Exception ex) {
		}
	}

	/**
	 * Rebuilds entries from the layout that WriteAppInfo stores and appends them to the caller's
	 * list; bad entries are skipped one by one, and an exception ends the scan with what was
	 * loaded so far.
	 */
	private void loadAppInfo(List<PushAppInfo> lst) {
		try {
			int nPos;
			SharedPreferences preferences = this.getSharedPreferences("PushMessage", MODE_PRIVATE);
			if (preferences == null)
				return;

			String sAllKey = preferences.getString("Keys", "");
			if (sAllKey == null || sAllKey.length() == 0) {
				return;
			}

			String sKey[] = sAllKey.split(",");
			if (sKey == null)
				return;
			
			for (String key : sKey) {
				if (key.length() == 0)
					continue;

				nPos = key.indexOf("@");
				// -1 (no '@') and 0 (key starts with '@') both leave no corpId, so the key is
				// skipped.
				if (nPos <= 0)
					continue;

				String sCorpId = key.substring(0, nPos);
				String sAppId = key.substring(nPos + 1);

				String sFileds = preferences.getString(key, "");
				if (sFileds == null || sFileds.length() == 0)
					continue;

				// String.split drops trailing empty strings, so an entry with an empty package
				// name gives fewer than five parts and is skipped; a field that contains '&'
				// shifts the later parts.
				String[] pram = sFileds.split("&");
				if (pram == null || pram.length < 5)
					continue;

				// The value has to repeat its own key's corpId and appId, so a value stored under
				// another key is ignored.
				if (sCorpId.compareTo(pram[0]) != 0)
					continue;

				if (sAppId.compareTo(pram[1]) != 0)
					continue;

				// Arguments are appId, corpId, sign, then pram[4] (package) before pram[3] (logo),
				// the same order registerApp uses when it passes the package name before an empty
				// string.
				PushAppInfo push = new PushAppInfo(sAppId, sCorpId, pram[2], pram[4], pram[3]);
				lst.add(push);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * m_nPhyStatus tracks registration: 0 not registered, 1 auth sent and awaiting a reply, 2
	 * accepted, 3 rejected. mRecvDate and mSendDate hold the last receive and send times;
	 * checkShakeHand uses them to decide on heartbeats and on dropping a silent link.
	 */
	public class MessageThread extends Thread {
		/**
		 * Synchronized wrappers let addNotify run on the service's thread while the worker runs;
		 * iterating still needs the list lock, as addNotify(PushAppInfo) takes it.
		 */
		private List<PushNotificationBuilder> notificationList = Collections.synchronizedList(new ArrayList<PushNotificationBuilder>());
		private List<PushAppInfo> corpList = Collections.synchronizedList(new ArrayList<PushAppInfo>());
		private int messageNotificationID = 0;
		private Date mRecvDate = null;
		private Date mSendDate = null;

		/**
		 * Text of an element that began but has not ended; it is prepended to the next decoded
		 * chunk.
		 */
		private String m_sBuffer = "";
		/**
		 * Trailing bytes of an incomplete UTF-8 character, kept until the next chunk arrives.
		 */
		private byte[] m_bLeft = new byte[0];
		private int m_nPhyStatus = 0;
		/**
		 * Time the last auth request went out; checkShakeHand uses it to stop waiting for a
		 * registration reply.
		 */
		private Date mLiginDate = null;

		ServerPushServiceBase mService = null;
		static final boolean isDebug = true;

		public MessageThread(ServerPushServiceBase service, String address) {
			mService = service;
			Log.i("test", "test address=" + address);
			mAddress = address;
		}

		public void addNotify(PushNotificationBuilder notify) {
			notificationList.add(notify);
		}

		public void addNotify(PushAppInfo notify) {
			// Holding the list lock makes the check and the add atomic, so two calls with the same
			// appId and corpId cannot both add an entry.
			synchronized (corpList) {
				for (PushAppInfo app : corpList) {
					if (app.mAppId.compareTo(notify.mAppId) != 0)
						continue;

					if (app.mCorpId.compareTo(notify.mCorpId) != 0)
						continue;

					return;
				}

				corpList.add(notify);
			}
		}

		public void setDefaultNotifyBuilder(PushNotificationBuilder notify) {
			mDefaultNotify = notify;
		}

		PushNotificationBuilder mDefaultNotify = null;
		boolean mRuning = false;
		Socket mSocket = null;
		String mAddress = "";
		SocketChannel mChannel;
		Selector mSelector;

		/**
		 * The loops end at their next flag check; closing a blocking socket also makes a read
		 * already blocked in run() fail at once.
		 */
		public void userStop() {
			mRuning = false;
			closeSocket();
			mService = null;
		}

		/**
		 * Both receive buffers are cleared as well, so leftovers from a dropped link are never
		 * prepended to data from the next one. The selector stays open here; connect() closes it
		 * before it opens a new one.
		 */
		private void closeSocket() {

			if (mChannel != null) {
				try {
					mChannel.close();
					mChannel = null;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			try {
				if (mSocket != null) {
					mSocket.close();
					mSocket = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			m_sBuffer = "";
			m_bLeft = new byte[0];
		}

		/**
		 * An empty result on a failed lookup makes ParseAddress return port 0.
		 */
		private String getIPByHost(String host) {
			try {
				return InetAddress.getByName(host).getHostAddress();
			} catch (Exception e) {
			}
			return "";
		}

		/**
		 * Sends the stream header and waits up to 30 s for any reply, whose bytes are read and
		 * thrown away. In blocking mode the server's stream tag therefore never reaches
		 * onRecvicePackage, and registration comes from checkShakeHand seeing status 0.
		 */
		private Boolean loginPushServer() {
			try {
				String loginInfo = "<stream:stream xmlns=\"jabber:client\" xmlns:stream=\"http://etherx.jabber.org/streams\" " + "to=\"example.com\" version=\"1.0\">";
				Log.i("test", "test loginInfo=" + loginInfo);
				DataOutputStream sWrite = new DataOutputStream(mSocket.getOutputStream());
				byte data[] = loginInfo.getBytes("UTF-8");
				sWrite.write(data, 0, data.length);
				mSocket.setSoTimeout(30000);
				InputStream inputStream = mSocket.getInputStream();// 得到套接字的输入流
				DataInputStream input = new DataInputStream(inputStream);
				byte[] headBuffer = new byte[1024];
				int length = input.read(headBuffer, 0, 1024);
				if (length <= 0)
					return false;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}

			return true;
		}

		private int ParseAddress(String sAddress, StringBuilder bulder) {
			String sIp = "";
			String stmp = sAddress;
			String head = sAddress.substring(0, 7);
			int port = 13131;
			if (head.equalsIgnoreCase("http://")) {
				stmp = sAddress.substring(7);
				// Only the first two colon-separated parts are read; anything after a second colon
				// is ignored.
				String[] parts = stmp.split(":");
				if (parts.length <= 1) {
					port = PushIConstants.PushPort;
					sIp = getIPByHost(stmp);
				} else {
					port = Integer.parseInt(parts[1]);
					sIp = getIPByHost(parts[0]);
				}

				if (sIp == null || sIp.length() == 0) {
					return 0;
				}

			} else {
				head = sAddress.substring(0, 6);
				if (head.equalsIgnoreCase("tcp://")) {
					stmp = sAddress.substring(6);
				}

				String[] parts = stmp.split(":");
				if (parts.length <= 1) {
					sIp = stmp;
					port = 12131;
				} else {
					sIp = parts[0];
					port = Integer.parseInt(parts[1]);
				}
			}

			bulder.append(sIp);
			Log.i("Push", sAddress + "->" + sIp);
			return port;
		}

		/**
		 * SocketChannel.open(address) connects while still in blocking mode; the channel is then
		 * made non-blocking and registered for reads. Resetting both dates makes checkShakeHand
		 * treat the new link as fresh.
		 */
		private boolean connect() {
			m_sBuffer = "";
			m_nSocketType = 1;

			try {
				// Short addresses are rejected before parsing, which also keeps ParseAddress's
				// substring(0, 7) in range.
				if (mAddress.length() < 10)
					return false;

				StringBuilder sIp = new StringBuilder();
				int port = ParseAddress(mAddress, sIp);
				if (port <= 0)
					return false;

				if (mChannel != null) {
					mChannel.close();
					mChannel = null;
				}

				if (mSelector != null) {
					mSelector.close();
					mSelector = null;
				}

				mSelector = Selector.open();
				SocketAddress address = new InetSocketAddress(sIp.toString(), port);
				mChannel = SocketChannel.open(address);
				if (mChannel == null)
					return false;

				mChannel.configureBlocking(false);
				mChannel.register(mSelector, SelectionKey.OP_READ);
				mSendDate = null;
				mRecvDate = null;
				return true;

			} catch (Exception ex) {
				return false;
			}
		}

		/**
		 * flag 1 writes through the NIO channel and any other value through the blocking socket. A
		 * successful write refreshes mSendDate, which puts off the next heartbeat; a write error
		 * closes the connection and returns false.
		 */
		public boolean sendShakeHand(int flag) {
			String sAppInfo = "<iq from=\"amessage.de\" id=\"heart\" type=\"set\" latitude=\"0\" longitude=\"0\" appkey=\""
					+ ServerPushServiceBase.getPushTokenId(ServerPushServiceBase.this) + "\">";
			sAppInfo += "</iq>";

			Log.i("test", "test sAppInfo=" + sAppInfo);
			if (flag != 1) {
				try {
					if (mSocket == null)
						return false;

					DataOutputStream sWrite = new DataOutputStream(mSocket.getOutputStream());
					byte[] data = sAppInfo.getBytes("UTF-8");
					sWrite.write(data, 0, data.length);

				} catch (IOException e) {
					closeSocket();
					e.printStackTrace();
					return false;
				}
			} else {
				if (mChannel == null || !mChannel.isConnected() || !mChannel.isOpen())
					return false;

				try {
					// The encoded heartbeat has to fit in the 512-byte buffer for put to succeed.
					ByteBuffer sendbuffer = ByteBuffer.allocate(512);
					sendbuffer.put(sAppInfo.getBytes());
					sendbuffer.flip();
					mChannel.write(sendbuffer);
				} catch (IOException e) {
					e.printStackTrace();
					closeSocket();
					return false;
				}
			}
			mSendDate = new Date();
			return true;
		}

		/**
		 * The signature is the MD5 of appId + corpId + MD5(PushKey) + stamp, where stamp is the
		 * current time in milliseconds. m_nSocketType, not a parameter, picks the channel or the
		 * socket. Success sets status 1 and starts the reply timer in mLiginDate.
		 */
		private boolean registerApp() {
			String sAppInfo = "<auth from=\"amessage.de\" id=\"register\" token=\"" + ServerPushServiceBase.getPushTokenId(ServerPushServiceBase.this) + "\" >";

			PushAppInfo app = new PushAppInfo(PushIConstants.PushAppId, PushIConstants.PushCorpId, MD5.getMD5String(PushIConstants.PushKey), ServerPushServiceBase.this.getPackageName(), "");
			String stamp = Calendar.getInstance().getTimeInMillis() + "";
			String sign = app.mAppId + app.mCorpId + app.mSign + stamp;
			sign = MD5.getMD5String(sign);

			sAppInfo += "<app id=\"" + app.mAppId + "\" " + "stamp=\"" + stamp + "\" corpId=\"" + app.mCorpId + "\" sign=\"" + sign + "\"/>";

			sAppInfo += "</auth>";
			Log.i("test", "test reg xml=" + sAppInfo);

			if (m_nSocketType != 1) {
				try {
					if (mSocket == null)
						return false;

					DataOutputStream sWrite = new DataOutputStream(mSocket.getOutputStream());
					byte[] data = sAppInfo.getBytes("UTF-8");
					sWrite.write(data, 0, data.length);

					m_nPhyStatus = 1; // 已连接
					mLiginDate = new Date();
				} catch (IOException e) {
					closeSocket();
					e.printStackTrace();
					return false;
				}
			} else {
				if (mChannel == null || !mChannel.isConnected() || !mChannel.isOpen())
					return false;

				try {
					ByteBuffer sendbuffer = ByteBuffer.allocate(512);
					sendbuffer.put(sAppInfo.getBytes());
					sendbuffer.flip();
					Log.d("test", "register APP xml=" + sAppInfo);
					Log.i("xd", "register APP xml=" + sAppInfo);
					mChannel.write(sendbuffer);
					m_nPhyStatus = 1; // 已连接
					mLiginDate = new Date();
				} catch (IOException e) {
					e.printStackTrace();
					closeSocket();
					return false;
				}
			}
			mSendDate = new Date();
			return true;
		}

		/**
		 * With timeoutMills T: status 1 lasting 2T resends auth, and status 0 or 3 sends auth at
		 * once. With no receive for 3T the link is closed and false is returned. Otherwise a
		 * heartbeat goes out only when nothing was sent within T. From run(), T = 300000: auth
		 * retry after 10 min, drop after 15 min of silence, heartbeat after 5 min without a send.
		 */
		public boolean checkShakeHand(int timeoutMills, int flag) {
			Date dtNow = new Date();

			if (m_nPhyStatus == 1) {
				if (mLiginDate == null) // 未知道什么时间连接的，以当前时间为准
				{
					mLiginDate = new Date();
				} else if ((dtNow.getTime() - mLiginDate.getTime()) >= (timeoutMills * 2)) {
					m_nPhyStatus = 0;
					registerApp();
					return true;
				}
			}

			// A registration attempt counts as this pass's traffic, so the silence check and the
			// heartbeat wait for a later pass.
			if (m_nPhyStatus == 0 || m_nPhyStatus == 3) {
				registerApp();
				return true;
			}

			if (mRecvDate == null) // 连接刚建立时，认为是刚接收的，以免马上断开连接
			{
				mRecvDate = new Date();
			} else {
				if ((dtNow.getTime() - mRecvDate.getTime()) >= (timeoutMills * 3)) {
					closeSocket();
					return false;
				}

				// A send within T stands in for a heartbeat.
				if (mSendDate != null && (dtNow.getTime() - mSendDate.getTime()) <= (timeoutMills)) {
					return true;
				}
			}

			if (!sendShakeHand(flag)) {
				return false;
			}

			return true;
		}

		/**
		 * Connects on demand, sends the stream header, then waits in select for up to
		 * nTimeOutMills. Handshake and heartbeat checks run only when select reports no events,
		 * using a 1.5× timeout. Returns 1 once mRuning is cleared and -1 only when something
		 * outside the inner try throws; isStop is not read here.
		 */
		public int clientRun(int nTimeOutMills) {

			try {
				String loginInfo = "<stream:stream xmlns=\"jabber:client\" xmlns:stream=\"http://etherx.jabber.org/streams\" to=\"example.com\" version=\"1.0\">";

				ByteBuffer sendbuffer = ByteBuffer.allocate(256);

				m_nSocketType = 1;
				// Example: nTimeOutMills 60000 gives 90000, so auth retries after 180000 ms and a
				// silent link is dropped after 270000 ms.
				int nFailTimeOut = nTimeOutMills + nTimeOutMills / 2; // 1.5
																		// 倍时间
																		// 超时

				while (mRuning) {
					try {
						if (mChannel == null || !mChannel.isConnected() || !mChannel.isOpen()) {
							if (!isNetworkAvailable()) {
								sleep(40000);
								continue;
							}

							// A failed connect waits 60 s before the next attempt.
							if (!connect()) {
								sleep(60000);
								continue;
							}

							// The server's stream reply to this header reaches onRecvicePackage,
							// which answers it with registerApp.
							mRecvDate = null;
							sendbuffer.clear();
							sendbuffer.put(loginInfo.getBytes());
							sendbuffer.flip();
							mChannel.write(sendbuffer);
							mSendDate = new Date();
						}

						// select returns on readable data or on timeout; zero events is the only
						// path to the heartbeat check.
						int nEvents = mSelector.select(nTimeOutMills);
						if (nEvents == 0) {
							checkShakeHand(nFailTimeOut, 1);
							continue;
						}

						Set<SelectionKey> ret = mSelector.selectedKeys();
						Iterator<SelectionKey> iter = ret.iterator();

						while (iter.hasNext()) {
							SelectionKey key = iter.next();
							// The selector never clears selectedKeys itself, so a key left in the
							// set would be reported again.
							iter.remove();

							if (key.isReadable()) {
								SocketChannel sc = (SocketChannel) key.channel();
								ByteBuffer readBuffer = ByteBuffer.allocate(1024);
								ByteArrayOutputStream bos = new ByteArrayOutputStream();
								// Drains until read returns 0 (nothing more for now) or -1 (peer
								// closed).
								while ((sc.read(readBuffer)) > 0) {
									bos.write(readBuffer.array(), 0, readBuffer.position());
									readBuffer.clear();
								}

								if (bos.size() > 0) {
									mRecvDate = new Date();
									byte[] b = bos.toByteArray();
									if (!onRecvicePackage(b, 0, b.length)) {
										closeSocket();
										// Leaves only the key loop; the outer loop reconnects
										// because the channel is now closed.
										break;
									}
								} else {
									// A readable key that yields no bytes means the peer closed
									// the connection.
									closeSocket();
								}
								bos.reset();
							}
						}
					} catch (Exception ex) {
						// Any error, including an interrupted sleep, drops the connection, and the
						// loop tries again.
						ex.printStackTrace();
						closeSocket();
					}
				}

				return 1;
			} catch (Exception ex) {
				Log.i("push", String.valueOf(ex.getMessage()));
				return -1;
			}
		}

		/**
		 * Blocking connect with a 10 s timeout, followed by the stream login. Status is reset to 0
		 * so the next checkShakeHand registers the app, and both dates are set so the new link
		 * does not count as silent.
		 */
		private Boolean connectPushServer() {
			try {
				m_sBuffer = "";
				m_nPhyStatus = 0;
				m_nSocketType = 2;
				closeSocket();

				StringBuilder sIp = new StringBuilder();
				int port = ParseAddress(mAddress, sIp);
				if (port <= 0)
					return false;

				mSocket = new Socket();
				mSocket.connect(new InetSocketAddress(sIp.toString(), port), 10000);

				if (!mSocket.isConnected()) {
					closeSocket();
					Log.i("push", "can't connect xmpp server!" + mAddress);
					return false;
				}
				mRecvDate = new Date();
				mSendDate = new Date();
				if (!loginPushServer()) {
					closeSocket();
					Log.i("push", "can't login xmpp server!" + mAddress);
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("push", "can't login xmpp server!" + mAddress);
				closeSocket();
				return false;
			}
			return true;
		}

		@Override
		public void run() {
			mRuning = true;

			// Loads or creates the token before any heartbeat or auth message needs it.
			ServerPushServiceBase.getPushTokenId(ServerPushServiceBase.this);

			messageNotificationID = (int) new Date().getTime();
			m_nSocketType = 2;
			byte[] headBuffer = new byte[2048];
			while (mRuning) {
				
				if(isStop){
					break;
				}
				
				try {
					if (mSocket == null || mSocket.isClosed() || !mSocket.isConnected()) {
						if (!isNetworkAvailable()) {
							sleep(40000);
							continue;
						}

						if (!connectPushServer()) {
							Log.i("push", "can't connect server");
							sleep(5000);
							continue;
						}
					}

					// False means the link was closed for silence or a heartbeat write failed; the
					// next pass reconnects.
					if (!checkShakeHand(300000, 2)) {
						continue;
					}
					
					Log.i("xd","checkShakeHand");
					
					if(isStop)break;

					// Replaces the 30 s timeout set during login.
					mSocket.setSoTimeout(15000);
					InputStream inputStream = mSocket.getInputStream();// 得到套接字的输入流
					DataInputStream input = new DataInputStream(inputStream);					
					int length = -1;
					
					try{
						length = input.read(headBuffer, 0, 2048);
					}catch(SocketTimeoutException ex){
						// A timeout is ordinary idle time; looping back runs the timing checks
						// again.
						length = -1;
						continue;
					}
					
					if (mRuning == false)
						break;

					// -1 means the server closed the stream.
					if (length <= 0) {
						closeSocket();
						continue;
					}

					mRecvDate = new Date();
					if(!isStop){
						// The result is ignored here; on false m_sBuffer has already been cleared
						// and the link stays open.
						onRecvicePackage(headBuffer, 0, length);
						if(msgIds!=null&&!"".equals(msgIds)){
							try{
								DataOutputStream sWrite = new DataOutputStream(mSocket.getOutputStream());
								byte[] data = getReviceXml(msgIds).getBytes("utf-8");
								sWrite.write(data, 0, data.length);
								// Cleared only after a successful write; if the write fails the
								// ids stay queued and go out after the next chunk.
								msgIds=null;
							}catch(Exception ex){
								Log.d("push", "msg callback");
								ex.printStackTrace();
							}
						}
					}else{
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					closeSocket();
				}
			}
			
			closeSocket();
			updateStatus(false);
			Log.i("push", "thread exit");
		}

		/**
		 * " result=\"0\"" found after position 0 gives status 2; otherwise status 3 makes the next
		 * checkShakeHand resend auth. The return value is always false and the caller ignores it.
		 */
		public boolean OnRegisterAppResponse(String sXml) {
			try {
				int pos = sXml.indexOf(" result=\"0\"");
				m_nPhyStatus = (pos > 0) ? 2 : 3;
			} catch (Exception ex) {
				Log.d("BroadcastMessage", String.valueOf(ex.getMessage()));
			}
			return false;
		}
		
		/**
		 * Example: name "title" on "<title><![CDATA[Hi]]></title>" gives "Hi". Only the first
		 * occurrence counts, and content without CDATA does not match. A missing start returns
		 * null; a missing end makes substring throw, which also returns null.
		 */
		public String getXmlNameValue(String name, String xml) {
			try {
				String startCDATA = "<" + name + "><![CDATA[";
				String endCDATA = "]]></" + name + ">";
				String request = xml;
				int index = request.indexOf(startCDATA);
				if (index < 0)
					return null;

				index += startCDATA.length();
				request = request.substring(index);
				index = request.indexOf(endCDATA);
				request = request.substring(0, index);
				return request;
			} catch (Exception ex) {
				return null;
			}
		}
		
		/**
		 * Example: ids "7,8" give <res rd="0" >7,8</res>.
		 */
		String getReviceXml(String msgIds){
			
			Log.d("push", "callBack msgIds="+msgIds);
			String sXml = "<res rd=\"0\" >";
			sXml += msgIds;
			sXml += "</res>";
			return sXml;
		}

		/**
		 * Reads an attribute from its first ` name="` anywhere in the text up to the next quote.
		 * Example: name "msgId" on `<m msgId="42">` gives "42". The leading space stops "appId"
		 * from matching inside "xappId=". A missing start or a missing closing quote gives null.
		 */
		public String getXmlNameValue2(String name, String xml) {
			try {
				String startAttr = " " + name + "=\"";
				String endAttr = "\"";
				String request = xml;
				int index = request.indexOf(startAttr);
				if (index < 0)
					return null;

				index += startAttr.length();
				request = request.substring(index);
				index = request.indexOf(endAttr);
				request = request.substring(0, index);
				return request;
			} catch (Exception ex) {
				return null;
			}
		}

		/**
		 * Drops messages whose corpId differs from PushIConstants.PushCorpId and ids already in
		 * msgIdList. A new id is recorded, queued for a receipt when report is "1", then passed to
		 * NotificatioMessage. Returns false on a drop or an error, and the caller ignores the
		 * result.
		 */
		private boolean OnReceiveMessage(String sXml) {
			try {
				Log.i("xd","push xml="+sXml);
				String title = getXmlNameValue("title", sXml);
				String abstractStr = getXmlNameValue("abstract", sXml);
				String content = getXmlNameValue("content", sXml);
				String corpId = getXmlNameValue2("corpId", sXml);
				String appId = getXmlNameValue2("appId", sXml);
				String msgId = getXmlNameValue2("msgId", sXml);
				String report = getXmlNameValue2("report", sXml);

				Log.i("xd","abstractStr:"+abstractStr);
				
				if (!PushIConstants.PushCorpId.equals(corpId))
					return false;

				// Checks all ten slots from the top down; empty slots are skipped.
				int index = ServerPushServiceBase.msgIdList.length;
				while(--index>=0){
					if(ServerPushServiceBase.msgIdList[index]==null){
						continue;
					}
					
					if(ServerPushServiceBase.msgIdList[index].equals(msgId))
						return false;
				}
				
				index = ServerPushServiceBase.msgIdList.length;
				// When the next slot would be the last one (idIndex 9), slots 5–9 are copied to
				// 0–4 and writing resumes at 5. Example: ids fill slots 1–9; the tenth copies them
				// down, sets idIndex to 5 and overwrites slot 5, so the five previous newest ids
				// plus the new one stay searchable.
				if(ServerPushServiceBase.idIndex+1>=index){
					ServerPushServiceBase.idIndex = index/2;
					for(int i=0;i<index/2;i++){
						ServerPushServiceBase.msgIdList[i] = ServerPushServiceBase.msgIdList[i+index/2];
					}
				}else{
					ServerPushServiceBase.idIndex++;
				}
				ServerPushServiceBase.msgIdList[ServerPushServiceBase.idIndex] = msgId;
				// Only report "1" asks for a receipt; run() sends the collected ids once this
				// chunk is done.
				if(report!=null&&"1".equals(report)){
					if(msgIds!=null&&!"".equals(msgIds)){
						msgIds+=","+msgId;
					}else{
						msgIds = msgId;
					}
					
				}
				
				Log.i("xd","OnReceiveMessage content:"+content);
				// The hook gets empty local id, activity name, logo and ticker text, plus the ids
				// and message fields.
				NotificatioMessage("", "", "", "", corpId, appId, title, abstractStr, content,msgId);

			} catch (Exception ex) {
				Log.d("BroadcastMessage", String.valueOf(ex.getMessage()));
				return false;
			}
			return true;
		}

		/**
		 * Decodes a chunk and walks it element by element from each '<'. The tag name is the text
		 * after '<' up to the next space, or up to the next '>' when no space follows. Stream tags
		 * trigger registerApp, message bodies go to OnReceiveMessage and auth replies to
		 * OnRegisterAppResponse, while iq and other elements are skipped whole. An element whose
		 * end has not arrived stops the walk and is kept in m_sBuffer.
		 */
		private boolean onRecvicePackage(byte[] buffer,int offset,int length) {
			
			int endPos = -1;
			try {
				mRecvDate = new Date();
				// 只转换完整的 UTF-8 字符，末尾未收完的字节留到下次
				ByteBuffer bytes = ByteBuffer.allocate(m_bLeft.length + length);
				bytes.put(m_bLeft).put(buffer, offset, length).flip();
				// With endOfInput false the decoder stops before an incomplete trailing UTF-8
				// sequence, so bytes.position() marks the end of the last whole character.
				// Malformed bytes are replaced and consumed. One output char per input byte is
				// always enough for UTF-8. Example: a chunk ending in the first two bytes of a
				// three-byte character decodes everything before those two bytes.
				Charset.forName("UTF-8").newDecoder().onMalformedInput(CodingErrorAction.REPLACE).decode(bytes, CharBuffer.allocate(bytes.limit()), false);
				String data = new String(bytes.array(), 0, bytes.position(), "UTF-8");
				// The undecoded tail, such as those two bytes, goes in front of the next chunk.
				m_bLeft = Arrays.copyOfRange(bytes.array(), bytes.position(), bytes.limit());

				Log.i("test", "test recvice xml=" + data);

				// Unfinished element text from the last call goes in front of the new text.
				if (m_sBuffer.length() > 0)
					data = m_sBuffer + data;
				m_sBuffer = "";
				int nBegin = 0;

				endPos = -1;
				int nDataLen = data.length();

				while (nBegin < nDataLen) {
					endPos = -1;
					String sItem = data.substring(nBegin, nBegin + 1);

					if (!sItem.equals("<")) {
						++nBegin;
						continue;
					}

					// The name ends at the first space after nBegin; only when no space is left is
					// the next '>' used.
					int pos = data.indexOf(" ", nBegin);
					if (pos < 0) {
						pos = data.indexOf(">", nBegin);
						// With neither a space nor a '>' left, the rest is dropped instead of
						// buffered, e.g. a trailing "<mess" is discarded.
						if (pos <= 0) {
							nBegin = nDataLen;
							break;
						}
					}

					sItem = data.substring(nBegin + 1, pos);
					// indexOf == 0 is a starts-with test, so any name beginning with "stream"
					// lands here; only the opening tag is skipped.
					if (sItem.indexOf("stream:stream") == 0 || sItem.indexOf("stream") == 0) {
						endPos = data.indexOf(">", nBegin);
						if (endPos < 0) {
							break;
						}
						++endPos;

						// Each stream tag received sends a new auth request.
						registerApp();
					} else if (sItem.indexOf("message") == 0) {
						endPos = data.indexOf("</message>", nBegin);
						if (endPos < 0) {
							break;
						}

						int n = data.indexOf(">", nBegin);
						if (n < 0) {
							break;
						}

						// The body starts after the first '>' from nBegin, which ends the opening
						// message tag, and stops before "</message>".
						nBegin = n;
						++nBegin;

						String sMsg = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + data.substring(nBegin, endPos);

						OnReceiveMessage(sMsg);

						// 10 is the length of "</message>", so scanning resumes just after the
						// closing tag.
						endPos += 10;
					} else if (sItem.equalsIgnoreCase("iq")) {

						endPos = data.indexOf("</iq>", nBegin);
						if (endPos < 0) {
							// Without a closing </iq>, the first "/>" after the tag is taken as a
							// self-closing end.
							endPos = data.indexOf("/>", nBegin);
							if (endPos < 0)
								break;
							endPos += 2;
						} else
							endPos += 5;

					} else if (sItem.equalsIgnoreCase("auth")) {
						endPos = data.indexOf("</auth>", nBegin);
						if (endPos < 0) {
							endPos = data.indexOf("/>", nBegin);
							if (endPos < 0)
								break;

							endPos += 2;
						} else {
							endPos += 7;
						}

						// The whole auth element, attributes included, is passed on so that the
						// result attribute can be found.
						String sMsg = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + data.substring(nBegin, endPos);
						OnRegisterAppResponse(sMsg);
					} else {
						// Other elements skip to their own closing tag, or else to the next "/>".
						String endItem = "</" + sItem + ">";
						endPos = data.indexOf(endItem, nBegin);

						if (endPos < 0) {
							endItem = "/>";
							endPos = data.indexOf(endItem, nBegin);
							if (endPos < 0)
								break;
						}

						endPos += endItem.length();
					}

					// endPos < 0 means the element is incomplete; nBegin stays on its '<' so it is
					// buffered below.
					if (endPos < 0)
						break;

					nBegin = endPos;
				}

				int nLeft = nDataLen - nBegin;
				if (nLeft > 0) {
					// Unfinished text of 4096 characters or more is not buffered; false is
					// returned, and clientRun then closes the connection.
					if (nLeft >= 4 * 1024)
						return false;

					m_sBuffer = data.substring(nBegin);
				}
			} catch (IOException e) {
				System.out.println(e.getMessage());
				m_sBuffer = "";
				return false;
			} catch (Exception e) {
				e.printStackTrace();
				m_sBuffer = "";
				return false;
			}

			return true;
		}
	}

	/**
	 * Parses a byte range into a DOM Document with DOCTYPE declarations refused and entity
	 * references left unexpanded. If the parser lacks the DOCTYPE feature, the failure is only
	 * logged. Parse and read errors are rethrown as new SAXException or IOException without the
	 * original message.
	 */
	public static Document getXmlDoc(byte[] xml,int offset,int length) throws Exception {
		DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
		// Refuse DOCTYPE declarations and entity expansion
		try {
			domfac.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		domfac.setExpandEntityReferences(false);
		DocumentBuilder dombuilder = null;

		try {
			dombuilder = domfac.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		Document doc = null;
		InputStream is = new ByteArrayInputStream(xml,offset,length);
		try {
			doc = dombuilder.parse(is);
		} catch (SAXException e) {
			e.printStackTrace();
			throw new SAXException();
		} catch (IOException e) {
			e.printStackTrace();
			throw new IOException();
		}

		try {
			is.close();
			return doc;
		} catch (IOException e) {
			e.printStackTrace();
			throw new IOException();
		}
	}

	/**
	 * Empty by default; subclasses override it.
	 */
	protected void postNotifyMessage(int notifyId, String localId, String activityName, String notifyLogo, String sNotifyData, String tickerText, String subject, String body, String content,String msgId) {
	}

	/**
	 * Called by OnReceiveMessage for each accepted push message; empty here, so nothing is shown
	 * unless a subclass overrides it.
	 */
	protected void NotificatioMessage(String sLocalId, String activityName, String notifyLogo, String sTickMsg, String corpId, String appId, String subject, String body, String content,String msgId) {
	}
}
