package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import io.rong.imlib.model.MessageContent;

/**
 * Stand-in for RongCloud's VoiceMessage: a voice chat message (its audio file).
 */
public class VoiceMessage extends MessageContent {
	/**
	 * Nothing here sets uri, so it is always null; RongCloud's class takes it in obtain.
	 */
	private Uri uri;

	public Uri getUri() {
		return uri;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		Uri.writeToParcel(dest, uri);
	}
}
