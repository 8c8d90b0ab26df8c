package io.rong.message;

import android.os.Parcel;

import io.rong.imlib.model.MessageContent;

/**
 * Stand-in for RongCloud's TextMessage: a text chat message.
 */
public class TextMessage extends MessageContent {
	/**
	 * Nothing here sets content, so it is always null; RongCloud's class takes it in obtain.
	 */
	private String content;

	public String getContent() {
		return content;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(content);
	}
}
