package io.rong.message;

import android.os.Parcel;

import io.rong.imlib.model.MessageContent;

/**
 * Stand-in for RongCloud's RichContentMessage: a chat message with rich content and an extra.
 */
public class RichContentMessage extends MessageContent {
	/**
	 * Nothing here sets content or extra, so both are always null, unlike RongCloud's class.
	 */
	private String content;
	private String extra;

	public String getContent() {
		return content;
	}

	public String getExtra() {
		return extra;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(content);
		dest.writeString(extra);
	}
}
