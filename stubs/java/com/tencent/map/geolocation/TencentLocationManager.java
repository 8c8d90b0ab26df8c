package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Stand-in for Tencent's TencentLocationManager: reports, on the main thread, the device's last
 * known location from Android's LocationManager (gps, network or passive), or an error when the
 * device has none.
 */
public class TencentLocationManager {
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
			LocationManager.PASSIVE_PROVIDER };

	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private final Context context;

	private TencentLocationManager(Context context) {
		this.context = context;
	}

	/** A manager over the application's LocationManager (it keeps nothing else, so none is shared). */
	public static TencentLocationManager getInstance(Context context) {
		return new TencentLocationManager(context.getApplicationContext());
	}

	/** Reports once, unless removeUpdates comes first. */
	public void requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
		final Location last = lastKnownLocation();
		MAIN.postAtTime(new Runnable() {
			@Override
			public void run() {
				if (last == null) {
					listener.onLocationChanged(null, TencentLocation.ERROR_UNKNOWN, "No location available");
				} else {
					listener.onLocationChanged(new TencentLocation() {
						@Override
						public double getLatitude() {
							return last.getLatitude();
						}

						@Override
						public double getLongitude() {
							return last.getLongitude();
						}
					}, TencentLocation.ERROR_OK, "OK");
				}
			}
		}, listener, SystemClock.uptimeMillis());
	}

	/** Stops the listener's reports: its report not yet delivered is dropped. */
	public void removeUpdates(TencentLocationListener listener) {
		MAIN.removeCallbacksAndMessages(listener);
	}

	private Location lastKnownLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : PROVIDERS) {
			try {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null) {
					return location;
				}
			} catch (SecurityException | IllegalArgumentException e) {
				// no permission for, or no such, provider: try the next
			}
		}
		return null;
	}
}
