package com.ixralin.MQTT;

import org.eclipse.paho.client.mqttv3.MqttMessage;

public interface MQTTListener {

	void mqttConnSuccess();

	/** 
	 * MQTT连接失败
	 * @param errorCode 错误值
	 */
	void mqttConnFailure(int errorCode);

	/**
	 * MQTT推送消息回调
	 * @param topic 消息标识
	 * @param message MQTT消息
	 */
	void mqttMessageArrived(String topic, MqttMessage message);

}
