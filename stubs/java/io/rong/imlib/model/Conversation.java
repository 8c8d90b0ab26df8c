package io.rong.imlib.model;

/**
 * Stand-in for RongCloud's Conversation: a conversation's type and target.
 */
public class Conversation {
	private ConversationType conversationType;
	private String targetId;

	/**
	 * Only PRIVATE exists here, unlike RongCloud, whose ConversationType also has GROUP and other
	 * kinds.
	 */
	public enum ConversationType {
		PRIVATE
	}

	public static Conversation obtain(ConversationType type, String targetId) {
		Conversation conversation = new Conversation();
		conversation.conversationType = type;
		conversation.targetId = targetId;
		return conversation;
	}

	public ConversationType getConversationType() {
		return conversationType;
	}

	public String getTargetId() {
		return targetId;
	}
}
