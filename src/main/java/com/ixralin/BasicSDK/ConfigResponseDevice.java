/*
 * DeviceConfigSDK notifies this listener with each device parsed from a configuration callback.
 */
package com.ixralin.BasicSDK;

import com.ixralin.bean.SmartDevice;

public interface ConfigResponseDevice {

	void onConfiging(SmartDevice device);
}
