package io.rong.message;

import android.os.Parcel;

import io.rong.imlib.model.MessageContent;

/**
 * Stand-in for RongCloud's ContactNotificationMessage: a contact notice (e.g. a friend request)
 * from one user to another.
 */
public class ContactNotificationMessage extends MessageContent {
	private String operation;
	private String sourceUserId;
	private String targetUserId;
	private String message;

	public static ContactNotificationMessage obtain(String operation, String sourceUserId, String targetUserId, String message) {
		ContactNotificationMessage notice = new ContactNotificationMessage();
		notice.operation = operation;
		notice.sourceUserId = sourceUserId;
		notice.targetUserId = targetUserId;
		notice.message = message;
		return notice;
	}

	public String getOperation() {
		return operation;
	}

	public String getSourceUserId() {
		return sourceUserId;
	}

	public String getTargetUserId() {
		return targetUserId;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(operation);
		dest.writeString(sourceUserId);
		dest.writeString(targetUserId);
		dest.writeString(message);
	}
}
