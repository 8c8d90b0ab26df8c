package io.rong.message;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.model.MessageContent;

/**
 * Stand-in for RongCloud's LocationMessage: a location chat message (latitude, longitude, place
 * name and map image); it travels in Intents.
 */
public class LocationMessage extends MessageContent {
	private double lat;
	private double lng;
	private String poi;
	/**
	 * Has no getter here, unlike RongCloud's getImgUri.
	 */
	private Uri imgUri;

	public static final Parcelable.Creator<LocationMessage> CREATOR = new Parcelable.Creator<LocationMessage>() {
		@Override
		public LocationMessage createFromParcel(Parcel in) {
			return obtain(in.readDouble(), in.readDouble(), in.readString(), Uri.CREATOR.createFromParcel(in));
		}

		@Override
		public LocationMessage[] newArray(int size) {
			return new LocationMessage[size];
		}
	};

	public static LocationMessage obtain(double lat, double lng, String poi, Uri imgUri) {
		LocationMessage message = new LocationMessage();
		message.lat = lat;
		message.lng = lng;
		message.poi = poi;
		message.imgUri = imgUri;
		return message;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public String getPoi() {
		return poi;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(lat);
		dest.writeDouble(lng);
		dest.writeString(poi);
		Uri.writeToParcel(dest, imgUri);
	}
}
