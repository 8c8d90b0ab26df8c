package com.tencent.map.geolocation;

/**
 * Stand-in for Tencent's TencentLocationListener: receives location reports.
 */
public interface TencentLocationListener {
	void onLocationChanged(TencentLocation location, int error, String reason);

	void onStatusUpdate(String name, int status, String desc);
}
