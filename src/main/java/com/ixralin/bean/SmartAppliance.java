/*
 * Device bean that adds a string flag defaulting to "1" and an int index, and prints serial, name,
 * brand and type.
 */
package com.ixralin.bean;

/**
 * 智能设备（家电设备）
 */
public class SmartAppliance extends BaseDeviceBean {
	public String isBean = "1";
	@Override
	public String toString() {
		return "SmartAppliance [devSerial=" + devSerial + ",devName=" + devName+ ",brand=" + devBrand + ",devType=" + devType + "]";
	}

	private static final long serialVersionUID = -1907198961569524990L;

	public int index;
}
