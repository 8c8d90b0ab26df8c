package io.rong.message;

import android.os.Parcel;

import io.rong.imlib.model.MessageContent;

/**
 * Stand-in for RongCloud's TextMessage: a text chat message.
 */
public class TextMessage extends MessageContent {
	private String content;

	public static TextMessage obtain(String content) {
		TextMessage message = new TextMessage();
		message.content = content;
		return message;
	}

	public String getContent() {
		return content;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(content);
	}
}
