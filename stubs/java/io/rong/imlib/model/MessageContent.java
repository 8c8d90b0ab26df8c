package io.rong.imlib.model;

import android.os.Parcelable;

/**
 * Stand-in for RongCloud's MessageContent: the body of a chat message; Parcelable so it can travel
 * in an Intent (each kind writes its own fields).
 */
public abstract class MessageContent implements Parcelable {
	@Override
	public int describeContents() {
		return 0;
	}
}
