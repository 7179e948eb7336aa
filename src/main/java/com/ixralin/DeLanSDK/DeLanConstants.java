/*
 * Holds integer codes for device sharing: a sequential share-type group and a share-mode group.
 */
package com.ixralin.DeLanSDK;

public class DeLanConstants {

	public static final int BSDK_DEVICESHARE_Unknown = 0;
	public static final int BSDK_DEVICESHARE_Forever = 1;
	public static final int BSDK_DEVICESHARE_Restricted = 2;
	public static final int BSDK_DEVICESHARE_OnlyLook = 3;

	/**
	 * Mode values 1, 2, 4 and 8 are distinct bits, so a combination such as StatusRead | AttrRead
	 * = 5 stays decodable.
	 */
	public static final int BSDK_SHAREMODE_Unknown = 0;
	public static final int BSDK_SHAREMODE_StatusRead = 1;
	public static final int BSDK_SHAREMODE_StatusRW = 2;
	public static final int BSDK_SHAREMODE_AttrRead = 4;
	public static final int BSDK_SHAREMODE_AttrRW = 8;
}
