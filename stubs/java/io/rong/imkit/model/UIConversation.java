package io.rong.imkit.model;

/**
 * Stand-in for RongCloud's UIConversation: a row of the conversation list screen, handed to
 * RongIM.ConversationListBehaviorListener (no list screen is rebuilt, so none is ever made).
 */
public class UIConversation {
}
