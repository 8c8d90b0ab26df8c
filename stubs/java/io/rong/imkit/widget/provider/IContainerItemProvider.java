package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

/**
 * Stand-in for RongCloud's IContainerItemProvider: MessageProvider is what a message template
 * (RongIM.registerMessageTemplate) implements to show one kind of message content.
 */
public interface IContainerItemProvider {
	abstract class MessageProvider<T extends MessageContent> {
		public abstract View newView(Context context, ViewGroup group);

		public abstract void bindView(View v, int position, T content, Message message);

		public abstract Spannable getContentSummary(T data);
	}
}
