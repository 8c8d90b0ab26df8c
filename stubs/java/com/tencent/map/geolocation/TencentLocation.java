package com.tencent.map.geolocation;

/**
 * Stand-in for Tencent's TencentLocation: a position reported by TencentLocationManager, and the
 * error codes of a report.
 */
public interface TencentLocation {
	int ERROR_OK = 0;
	int ERROR_UNKNOWN = 404;

	double getLatitude();

	double getLongitude();
}
