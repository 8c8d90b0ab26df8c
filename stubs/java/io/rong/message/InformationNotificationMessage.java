package io.rong.message;

import android.os.Parcel;

import io.rong.imlib.model.MessageContent;

/**
 * Stand-in for RongCloud's InformationNotificationMessage: a notice shown in a conversation.
 */
public class InformationNotificationMessage extends MessageContent {
	private String message;

	public static InformationNotificationMessage obtain(String message) {
		InformationNotificationMessage notice = new InformationNotificationMessage();
		notice.message = message;
		return notice;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(message);
	}
}
