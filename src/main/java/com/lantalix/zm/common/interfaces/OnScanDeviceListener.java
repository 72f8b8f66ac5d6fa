/*
 * Callback for a scan's device list and for clearing it.
 */
package com.lantalix.zm.common.interfaces;

import com.lantalix.zm.infos.DeviceInfo;

import java.util.List;

public interface OnScanDeviceListener {
	void onDeviceList(List<DeviceInfo> deviceInfos);

	void onClearDevice();
}
