/*
 * Contract for reading a BaseDeviceBean from an XML stream and writing one back out as XML text.
 */
package com.ixralin.xml.parser;

import com.ixralin.bean.BaseDeviceBean;

import java.io.InputStream;

/**
 * 
 * 设备信息解析接口
 * 
 */
public interface BaseDeviceObjectParser {
	BaseDeviceBean parse(InputStream is) throws Exception;

	String serialize(BaseDeviceBean object) throws Exception;
}
