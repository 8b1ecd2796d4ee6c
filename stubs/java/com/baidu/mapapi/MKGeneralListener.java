/* Stand-in for the Baidu Map SDK v2 (not served): the SDK's state listener. */
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
