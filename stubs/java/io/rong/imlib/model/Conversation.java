package io.rong.imlib.model;

/**
 * Stand-in for RongCloud's Conversation: a conversation's type, target and title.
 */
public class Conversation {
	private ConversationType conversationType;
	private String targetId;
	private String conversationTitle;

	public enum ConversationType {
		PRIVATE, DISCUSSION, GROUP, CHATROOM, CUSTOMER_SERVICE, SYSTEM
	}

	public static Conversation obtain(ConversationType type, String targetId, String title) {
		Conversation conversation = new Conversation();
		conversation.conversationType = type;
		conversation.targetId = targetId;
		conversation.conversationTitle = title;
		return conversation;
	}

	public ConversationType getConversationType() {
		return conversationType;
	}

	public String getTargetId() {
		return targetId;
	}

	public String getConversationTitle() {
		return conversationTitle;
	}
}
