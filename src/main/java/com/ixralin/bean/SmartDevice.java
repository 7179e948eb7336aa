/*
 * Device bean that adds an IP address string, a service port and a list of SmartAppliance
 * children; toString reports how many children it holds.
 */
package com.ixralin.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 智能设备
 */
public class SmartDevice extends BaseDeviceBean {

	private static final long serialVersionUID = -7134322285986624834L;

	public String devIPAddress;

	public int devServicePort;

	/**
	 * Starts as an empty list, so toString can call size() without a null check unless the field
	 * is later set to null.
	 */
	public List<SmartAppliance> subDeviceList = new ArrayList<SmartAppliance>();

	@Override
	public String toString() {
		return "SmartDevice [devSerial=" + devSerial + ",devName=" + devName+ ",brand=" + devBrand + ",devCount=" + subDeviceList.size() + "]";
	}

}
