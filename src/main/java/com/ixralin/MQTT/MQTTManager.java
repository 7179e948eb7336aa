/*
 * Singleton that fetches MQTT connection parameters through the SDK, then connects a Paho client
 * and passes pushed messages to one listener. openMQTT sends the request; on retCode 0 the parsed
 * MQTTBean triggers handler message 0, which builds the client and options and calls connect on a
 * new thread. A successful connect posts message 1, and the handler then reports success.
 * Subscribing needs the client from initMQTT, so it only works after that step has run.
 */
package com.ixralin.MQTT;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.ixralin.BasicSDK.ResponseMethod;
import com.ixralin.BasicSDK.ResponseObject;
import com.ixralin.Charset.StringUtils;
import com.ixralin.DeLanSDK.DeLanSDK;
import com.ixralin.bean.MQTTBean;
import com.ixralin.xml.parser.SDKFunctions;

import java.util.HashMap;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

@SuppressLint("DefaultLocale") 
public class MQTTManager {

	private static MQTTManager instance = null;

	private MQTTManager() {

	}

	public static MQTTManager getInstance() {
		if (instance == null) {
			// key is a static field initialised during class initialisation, so it is already set
			// when getInstance runs.
			synchronized (key) {
				if (instance == null) {
					instance = new MQTTManager();
				}
			}
		}
		return instance;
	}

	private static Object key = new Object(); // 单例访问控制的锁对象

	private MQTTBean mqttBean;
	private MqttClient client;
	private MQTTListener mqttListener;
	private MqttConnectOptions options;

	/**
	 * 
	 * @param sdk
	 *            公有调用SDK
	 * @param appid
	 *            第三方创建应用程序ID
	 */
	public void openMQTT(DeLanSDK sdk, int appid,
			MQTTListener listener) {
		mqttListener = listener;
		
		String uri = "/push/mqtt/param"; 
		String funcName = "mqttparam"; 
		// The app ID goes into the query string; KeepAlive is sent in the body as the string "60".
		String uriParams = String.format("appId=%d", appid);
		HashMap<String, Object> dataDict = new HashMap<String, Object>();
		dataDict.put("KeepAlive", "60");
		sdk.commonSend(uri, funcName,uriParams, dataDict, null, new ResponseMethod<ResponseObject>(){

			@Override
			public void success(int retCode, ResponseObject retObject) {
				if (retCode == 0) {
					mqttBean = new MQTTBean();
					SDKFunctions.parseMQTT(retObject.retData , mqttBean);
					// Parsing runs in the callback, but building the client is handed to the
					// handler.
					handler.sendEmptyMessage(0);
				}else {
					mqttListener.mqttConnFailure(retCode);
				}
			}

			@Override
			public void failure(int retCode) {
				mqttListener.mqttConnFailure(retCode);
			}
		});
	}

	public void subscribeMQTTWithDevSN(String devSN,String subSN, String brandID,String dataType) {
		if (StringUtils.isEmpty(devSN) ||
				StringUtils.isEmpty(subSN)||
				StringUtils.isEmpty(brandID) ||
				StringUtils.isEmpty(dataType)) {
			return;
		}
		
		String topic = String.format("/%s@broker.example/+/app/+/%s/push/sn/%s/%s/dev_service/status", 
				brandID,dataType,devSN,subSN);
		
		try {
			// client is null until initMQTT has run.
			client.subscribe(topic);
		} catch (MqttException e) {
			e.printStackTrace();
			mqttListener.mqttConnFailure(6012);
		}
	}
	
	public void subscribeMQTTWithDevSN(String topic) {
		if (StringUtils.isEmpty(topic)) {
			return;
		}
		
		try {
			client.subscribe(topic);
		} catch (MqttException e) {
			e.printStackTrace();
			mqttListener.mqttConnFailure(6012);
		}
	}
	
	public void unsubscribeMQTTWithDevSN(String devSN,String subSN, String brandID,String dataType) {
		if (StringUtils.isEmpty(devSN) ||
				StringUtils.isEmpty(subSN)||
				StringUtils.isEmpty(brandID) ||
				StringUtils.isEmpty(dataType)) {
			return;
		}
		
		String topic = String.format("/%s@broker.example/+/app/+/%s/push/sn/%s/%s/dev_service/status", 
				brandID,dataType,devSN,subSN);
		
		try {
			// Unsubscribe errors are only printed and, unlike subscribe errors, are not reported
			// to the listener.
			client.unsubscribe(topic);
		} catch (MqttException e) {
			e.printStackTrace();
		}
	}
	
	public void unsubscribeMQTTWithDevSN(String topic) {
		if (StringUtils.isEmpty(topic)) {
			return;
		}
		
		try {
			client.unsubscribe(topic);
		} catch (MqttException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 退出MQTT
	 */
	public void closeMQTT() {
		try {
			client.disconnect();
		} catch (MqttException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that creates this instance, so
	 * mqttConnSuccess runs on that thread.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:

				if (mqttBean != null) {
					initMQTT();
				}

				break;
			case 1:
				
				mqttListener.mqttConnSuccess();
				
				break;

			default:
				break;
			}

		}

	};

	// 初始化MQTT
	private void initMQTT() {
		try {
		
			client = new MqttClient("tcp://" + mqttBean.getServerAddr(),
					mqttBean.getToken(), new MemoryPersistence());
			options = new MqttConnectOptions();
			// A clean session means the broker keeps no subscriptions between connections, so
			// topics must be subscribed again after each connect.
			options.setCleanSession(true);
			options.setUserName(mqttBean.getUser());
			options.setPassword(mqttBean.getPwd().toCharArray());

			// 设置超时时间 单位为秒
			options.setConnectionTimeout(10);
			options.setKeepAliveInterval(60);
			client.setCallback(new MqttCallback() {

				public void connectionLost(Throwable cause) {
					// 连接丢失后，一般在这里面进行重连
					connect();
				}

				public void deliveryComplete(IMqttDeliveryToken token) {

				}

				public void messageArrived(String topicName, MqttMessage message)
						throws Exception {
					
					mqttListener.mqttMessageArrived(topicName, message);
				}
			});

			connect();

		} catch (Exception e) {
			e.printStackTrace();
			mqttListener.mqttConnFailure(6012);
		}
	}

	// 连接MQTT
	private void connect() {
		// Connecting blocks, so it runs off the handler thread; failures here reach the listener
		// directly on this worker thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					client.connect(options);
					
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
					mqttListener.mqttConnFailure(6012);
				}   
			}
		}).start();
	}

}
