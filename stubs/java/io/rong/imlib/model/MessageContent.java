package io.rong.imlib.model;

import android.os.Parcelable;

/**
 * Stand-in for RongCloud's MessageContent: the body of a chat message; Parcelable so it can travel
 * in an Intent (each kind writes its own fields). No chat server is reached, so no message is ever
 * received: only the kinds the app or tests build have an obtain, the others just the getters the
 * app reads.
 */
public abstract class MessageContent implements Parcelable {
	@Override
	public int describeContents() {
		return 0;
	}
}
