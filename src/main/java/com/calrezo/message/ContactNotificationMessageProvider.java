/*
 * Plugs Rong's contact notification message type into the conversation container. newView inflates
 * a one-line row, bindView writes the message text into it, and getContentSummary returns that
 * same text as the summary.
 */
package com.calrezo.message;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrezo.R;

import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;
import io.rong.message.ContactNotificationMessage;

/**
 * Shows Rong's contact notifications (friend requests and answers) in a conversation as one line
 * of text.
 */
public class ContactNotificationMessageProvider extends IContainerItemProvider.MessageProvider<ContactNotificationMessage> {

	@Override
	public View newView(Context context, ViewGroup group) {
		// attachToRoot is false because the container adds the row itself.
		return LayoutInflater.from(context).inflate(R.layout.item_contact_notification, group, false);
	}

	@Override
	public void bindView(View v, int position, ContactNotificationMessage content, Message message) {
		((TextView) v.findViewById(R.id.tv_notification)).setText(content.getMessage());
	}

	@Override
	public Spannable getContentSummary(ContactNotificationMessage data) {
		return new SpannableString(data.getMessage());
	}
}
