/*
 * Reads the device's network state: the first non-loopback IPv4 address in the interface list, and
 * whether the active connection is connected Wi-Fi.
 */
package com.ixralin.app.Util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 网络工具
 */
public class NetUtil {

	/**
	 * 本机 IPv4 地址，取不到时返回 ""
	 */
	public static String getLocalIPAddress(Context context) {
		try {
			// Returns the first match in the order the platform lists interfaces, so with several
			// networks up, which address wins depends on that order. Any exception, including a
			// null interface list, ends in "".
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(nif.getInetAddresses())) {
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address)
						return addr.getHostAddress();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Returns false when the connectivity service is missing, when no network is active, or when
	 * the active one is not connected or is not Wi-Fi.
	 */
	public static boolean isWiFiActive(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return false;
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
