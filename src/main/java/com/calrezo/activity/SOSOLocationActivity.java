/*
 * Chat location screen with two modes. With a LocationMessage extra it only shows that place.
 * Without one it asks Tencent's location service for updates and lets the user send the latest
 * fix. Sending answers the Rong callback held in DemoContext with a LocationMessage, and a failed
 * fix reports the failure to that callback when one is set; updates are removed in onDestroy.
 */
package com.calrezo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calrezo.DemoContext;
import com.calrezo.R;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import io.rong.message.LocationMessage;

import java.util.Locale;

/** 聊天位置：发送当前位置，或查看收到的位置(extra "location") */
public class SOSOLocationActivity extends BaseActivity implements TencentLocationListener {
	private TextView tv_location;
	private TextView tv_send;
	private double lat, lng;
	private String poi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_soso_location);
		findViewById(R.id.ll_goback).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		tv_location = (TextView) findViewById(R.id.tv_location);
		tv_send = (TextView) findViewById(R.id.tv_send);
		tv_send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Sends the most recent fix; the send button is made visible by onLocationChanged
				// only on a successful update, which is also where lat, lng and poi are set.
				DemoContext.getInstance().getLastLocationCallback().onSuccess(LocationMessage.obtain(lat, lng, poi, null));
				finish();
			}
		});

		LocationMessage message = getIntent().getParcelableExtra("location");
		if (message != null) {
			tv_location.setText(message.getPoi() + "\n" + message.getLat() + ", " + message.getLng());
		} else {
			tv_location.setText("Locating...");
			TencentLocationManager.getInstance(this).requestLocationUpdates(TencentLocationRequest.create(), this);
		}
	}

	@Override
	public void onLocationChanged(TencentLocation location, int error, String reason) {
		if (TencentLocation.ERROR_OK == error) {
			lat = location.getLatitude();
			lng = location.getLongitude();
			// Locale.US keeps a dot as the decimal mark on any device; for example 39.9087654,
			// 116.3974321 becomes "My location (39.90877, 116.39743)".
			poi = String.format(Locale.US, "My location (%.5f, %.5f)", lat, lng);
			tv_location.setText(poi);
			tv_send.setVisibility(View.VISIBLE);
		} else {
			tv_location.setText("Location failed: " + reason);
			// The failure goes to the Rong callback only when one is stored, and the screen shows
			// the reason either way.
			if (DemoContext.getInstance().getLastLocationCallback() != null) {
				DemoContext.getInstance().getLastLocationCallback().onFailure(reason);
			}
		}
	}

	@Override
	protected void onDestroy() {
		TencentLocationManager.getInstance(this).removeUpdates(this);
		super.onDestroy();
	}

	@Override
	public void onStatusUpdate(String name, int status, String desc) {
	}
}
