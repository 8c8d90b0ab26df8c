package io.rong.imlib;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for RongCloud's RongIMClient: no chat server is reached. It keeps the open
 * conversations (newest first), the targets whose messages were cleared and the receive listener.
 */
public class RongIMClient {
	private final List<Conversation> conversations = new ArrayList<Conversation>();
	private final List<String> clearedTargetIds = new ArrayList<String>();
	private OnReceiveMessageListener onReceiveMessageListener;

	public enum ErrorCode {
		UNKNOWN
	}

	public static abstract class ConnectCallback {
		public abstract void onTokenIncorrect();

		public abstract void onSuccess(String userId);

		public abstract void onError(ErrorCode errorCode);
	}

	public interface OnReceiveMessageListener {
		boolean onReceived(Message message, int left);
	}

	public void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
		onReceiveMessageListener = listener;
	}

	/** The open conversations, newest first (RongIM.startPrivateChat adds to this list). */
	public List<Conversation> getConversationList() {
		return conversations;
	}

	public void removeConversation(Conversation.ConversationType type, String targetId) {
		for (Iterator<Conversation> it = conversations.iterator(); it.hasNext();) {
			Conversation conversation = it.next();
			if (conversation.getConversationType() == type && conversation.getTargetId().equals(targetId)) {
				it.remove();
				return;
			}
		}
	}

	public void clearMessages(Conversation.ConversationType type, String targetId) {
		clearedTargetIds.add(targetId);
	}

	/** The targets whose messages clearMessages was asked to clear, in order. */
	public List<String> getClearedTargetIds() {
		return clearedTargetIds;
	}
}
