/*
 * DeviceConfigSDK calls this listener with each device parsed from a scan callback.
 */
package com.ixralin.BasicSDK;

import com.ixralin.bean.SmartDevice;

public interface ScanningResponseDevice {

	void onScanning(SmartDevice device);
}
