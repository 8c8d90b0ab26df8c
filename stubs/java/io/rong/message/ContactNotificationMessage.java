package io.rong.message;

import android.os.Parcel;

import io.rong.imlib.model.MessageContent;

/**
 * Stand-in for RongCloud's ContactNotificationMessage: a contact notice (e.g. a friend request)
 * and its text.
 */
public class ContactNotificationMessage extends MessageContent {
	private String message;

	public String getMessage() {
		return message;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(message);
	}
}
