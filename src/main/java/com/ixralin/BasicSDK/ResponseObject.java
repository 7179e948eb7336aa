/*
 * Mutable holder for a reply's command id, result code and raw bytes, overwritten in place by
 * receive_callback.
 */
package com.ixralin.BasicSDK;

public class ResponseObject {
	public ResponseObject(int RetCmd, int RetCode, byte[] pBuffer) {

		retCmd = RetCmd;
		retCode = RetCode;
		retData = pBuffer;
	}

	public int retCmd;
	public int retCode;
	public byte[] retData;
}
