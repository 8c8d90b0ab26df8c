package io.rong.imlib.model;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for RongCloud's Message: a message's id and content (no conversation is kept: nothing
 * here reads it); the object name is the content's kind.
 */
public class Message {
	private static final AtomicInteger lastId = new AtomicInteger();

	private int messageId;
	private MessageContent content;

	public static Message obtain(String targetId, Conversation.ConversationType type, MessageContent content) {
		Message message = new Message();
		message.messageId = lastId.incrementAndGet();
		message.content = content;
		return message;
	}

	public int getMessageId() {
		return messageId;
	}

	public MessageContent getContent() {
		return content;
	}

	public String getObjectName() {
		return content.getClass().getSimpleName();
	}
}
