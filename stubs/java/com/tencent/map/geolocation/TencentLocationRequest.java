package com.tencent.map.geolocation;

/**
 * Stand-in for Tencent's TencentLocationRequest: a request for the device's location (defaults only).
 */
public class TencentLocationRequest {
	public static TencentLocationRequest create() {
		return new TencentLocationRequest();
	}
}
