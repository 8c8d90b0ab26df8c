/*
 * One shared instance holds the current user and a user info cache filled by setCurrentUserInfo,
 * refreshUserInfoCache and the provider. It also holds the registered listeners, the location
 * provider, the message templates and a connected flag.
 */
package io.rong.imkit;

import android.content.Context;
import android.view.View;

import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.LocationMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for RongCloud's RongIM (IM kit): the chat service and its screens are not rebuilt. It
 * keeps the current user, the cached user infos and their provider, the listeners, the location
 * provider and the message templates; startPrivateChat records the conversation with its client.
 */
public class RongIM {
	private static RongIM instance;

	private final RongIMClient client = new RongIMClient();
	private final Map<String, UserInfo> userInfoCache = new HashMap<String, UserInfo>();
	private final List<IContainerItemProvider.MessageProvider<?>> messageTemplates = new ArrayList<IContainerItemProvider.MessageProvider<?>>();
	private UserInfo currentUserInfo;
	private UserInfoProvider userInfoProvider;
	private boolean cacheUserInfo;
	private ConversationListBehaviorListener conversationListBehaviorListener;
	private ConversationBehaviorListener conversationBehaviorListener;
	private LocationProvider locationProvider;
	private boolean messageAttachedUserInfo;
	private boolean connected;

	public interface UserInfoProvider {
		UserInfo getUserInfo(String userId);
	}

	public interface LocationProvider {
		void onStartLocation(Context context, LocationCallback callback);

		interface LocationCallback {
			void onSuccess(LocationMessage message);

			void onFailure(String msg);
		}
	}

	public interface ConversationListBehaviorListener {
		boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, String targetId);

		boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String targetId);

		boolean onConversationLongClick(Context context, View view, UIConversation uiConversation);

		boolean onConversationClick(Context context, View view, UIConversation uiConversation);
	}

	public interface ConversationBehaviorListener {
		boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo user);

		boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo user);

		boolean onMessageClick(Context context, View view, Message message);

		boolean onMessageLongClick(Context context, View view, Message message);

		boolean onMessageLinkClick(Context context, String link);
	}

	/** Starts with a fresh state (nothing connected, cached or listened to). */
	public static void init(Context context) {
		instance = new RongIM();
	}

	public static synchronized RongIM getInstance() {
		if (instance == null) {
			instance = new RongIM();
		}
		return instance;
	}

	/** Reports onSuccess (the current user's id, else the token) for a non-empty token. */
	public static void connect(String token, RongIMClient.ConnectCallback callback) {
		// Unlike RongCloud's SDK, no server is contacted and the callback runs before connect
		// returns; a null or empty token gets onTokenIncorrect.
		RongIM im = getInstance();
		if (token == null || token.length() == 0) {
			im.connected = false;
			callback.onTokenIncorrect();
			return;
		}
		im.connected = true;
		callback.onSuccess(im.currentUserInfo != null ? im.currentUserInfo.getUserId() : token);
	}

	public static void registerMessageTemplate(IContainerItemProvider.MessageProvider<?> provider) {
		getInstance().messageTemplates.add(provider);
	}

	public static void setUserInfoProvider(UserInfoProvider provider, boolean isCache) {
		getInstance().userInfoProvider = provider;
		getInstance().cacheUserInfo = isCache;
	}

	public static void setConversationListBehaviorListener(ConversationListBehaviorListener listener) {
		getInstance().conversationListBehaviorListener = listener;
	}

	public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
		getInstance().conversationBehaviorListener = listener;
	}

	/** What the chat screen would call on a portrait or message click. */
	public static ConversationBehaviorListener getConversationBehaviorListener() {
		return getInstance().conversationBehaviorListener;
	}

	public void setCurrentUserInfo(UserInfo userInfo) {
		currentUserInfo = userInfo;
		refreshUserInfoCache(userInfo);
	}

	public synchronized void refreshUserInfoCache(UserInfo userInfo) {
		if (userInfo != null) {
			userInfoCache.put(userInfo.getUserId(), userInfo);
		}
	}

	/** The cached info, else the provider's answer (cached when the provider was set with isCache). */
	public synchronized UserInfo getUserInfo(String userId) {
		UserInfo userInfo = userInfoCache.get(userId);
		if (userInfo == null && userInfoProvider != null) {
			userInfo = userInfoProvider.getUserInfo(userId);
			if (userInfo != null && cacheUserInfo) {
				userInfoCache.put(userId, userInfo);
			}
		}
		return userInfo;
	}

	/** Opens (records as the newest) the private conversation with targetId. */
	public void startPrivateChat(Context context, String targetId, String title) {
		// Unlike RongCloud's RongIM, no chat screen is opened here, and context and title are
		// ignored.
		List<Conversation> conversations = client.getConversationList();
		client.removeConversation(Conversation.ConversationType.PRIVATE, targetId);
		conversations.add(0, Conversation.obtain(Conversation.ConversationType.PRIVATE, targetId));
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	public RongIMClient getRongIMClient() {
		return client;
	}

	public void setLocationProvider(LocationProvider provider) {
		locationProvider = provider;
	}

	public LocationProvider getLocationProvider() {
		return locationProvider;
	}

	public void setMessageAttachedUserInfo(boolean attached) {
		messageAttachedUserInfo = attached;
	}
}
