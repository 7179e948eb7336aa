/*
 * BasicSDK implements these callbacks to receive command replies, scan results and configuration
 * results, each tagged with a handle and user data.
 */
package com.ixralin.BasicSDK;

public interface BasicSDKEvent {

	int receive_callback(int sdkfd, int errcode, int cmdID, byte[] recvdata, int datalen, long userData);

	int scan_callback(int sdkfd, String remoteInfo, byte[] recvdata, int datalen, long userData);

	int conf_callback(int sdkfd, String remoteInfo, byte[] recvdata, int datalen, long userData);
}
