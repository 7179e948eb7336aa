/*
 * Plain serializable record of one device's numeric ids and state codes, its descriptive strings
 * and an open map of extra values. objectToString and stringToObject convert the bean to and from
 * XML through SaxBaseDeviceObjectParser, and stringToObject loads the parsed result into this same
 * instance through initWithObject.
 */
package com.ixralin.bean;

import com.ixralin.xml.parser.SaxBaseDeviceObjectParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.HashMap;

/**
 * 设备基础类
 */
public class BaseDeviceBean implements Serializable {

	private static final long serialVersionUID = -2574424860096082235L;

	public int idx;
	public int chn;
	public int devType;
	public int devSubType;
	public int onLine;
	public int devBelong;

	public String devName;
	public String devSerial;
	public String devVersion;
	public String proVersion;
	public String sftVersion;
	public String hdwVersion;
	public String devBrand;
	public String devModel;
	public String devApcVer;
	public String devParent;
	public String devRandom;

	/**
	 * Starts as an empty map per instance; initWithObject replaces it with the source's map, so
	 * both beans then share one map.
	 */
	public HashMap<String, Object> devOthersParams = new HashMap<String, Object>();

	/**
	 * Copies every field from object by plain assignment, strings and the map included, and always
	 * returns 0; a null object throws NullPointerException before any field changes.
	 */
	public int initWithObject(BaseDeviceBean object) {
		this.idx = object.idx;
		this.chn = object.chn;
		this.devType = object.devType;
		this.devSubType = object.devSubType;
		this.onLine = object.onLine;
		this.devBelong = object.devBelong;
		this.devName = object.devName;
		this.devSerial = object.devSerial;
		this.devVersion = object.devVersion;
		this.proVersion = object.proVersion;
		this.sftVersion = object.sftVersion;
		this.hdwVersion = object.hdwVersion;
		this.devBrand = object.devBrand;
		this.devModel = object.devModel;
		this.devApcVer = object.devApcVer;
		this.devParent = object.devParent;
		this.devOthersParams = object.devOthersParams;
		this.devRandom = object.devRandom;
		return 0;
	}

	private SaxBaseDeviceObjectParser parser;

	/**
	 * A new parser is made on each call; any exception, such as one of the strings serialize
	 * requires being null, is printed and the empty string is returned.
	 */
	public String objectToString() {
		parser = new SaxBaseDeviceObjectParser();
		String result = "";
		try {
			result = parser.serialize(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * On success every field is overwritten from the parsed bean, so devRandom becomes null and
	 * devOthersParams an empty map, as the XML carries neither; on failure, including a null
	 * strXML, the exception is printed and this bean stays unchanged.
	 */
	public void stringToObject(String strXML) {
		parser = new SaxBaseDeviceObjectParser();
		BaseDeviceBean object = null;
		try {
			InputStream is = new ByteArrayInputStream(strXML.getBytes("UTF-8"));
			object = parser.parse(is);
			this.initWithObject(object);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
