package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import io.rong.imlib.model.MessageContent;

/**
 * Stand-in for RongCloud's ImageMessage: an image chat message (thumbnail, local and remote image).
 */
public class ImageMessage extends MessageContent {
	private Uri thumUri;
	private Uri localUri;
	private Uri remoteUri;

	public static ImageMessage obtain(Uri thumUri, Uri localUri) {
		ImageMessage message = new ImageMessage();
		message.thumUri = thumUri;
		message.localUri = localUri;
		return message;
	}

	public Uri getThumUri() {
		return thumUri;
	}

	public Uri getLocalUri() {
		return localUri;
	}

	public Uri getRemoteUri() {
		return remoteUri;
	}

	/**
	 * Writes only the three URIs, and with no CREATOR declared an ImageMessage cannot be read back
	 * from a Parcel, unlike RongCloud's class.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		Uri.writeToParcel(dest, thumUri);
		Uri.writeToParcel(dest, localUri);
		Uri.writeToParcel(dest, remoteUri);
	}
}
