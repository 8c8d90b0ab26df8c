package io.rong.message;

import android.os.Parcel;

import io.rong.imlib.model.MessageContent;

/**
 * Stand-in for RongCloud's InformationNotificationMessage: a notice (its text) shown in a conversation.
 */
public class InformationNotificationMessage extends MessageContent {
	/**
	 * Nothing here sets message, so it is always null; RongCloud's class takes it in obtain.
	 */
	private String message;

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(message);
	}
}
