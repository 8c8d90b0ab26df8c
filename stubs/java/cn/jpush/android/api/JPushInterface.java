package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for JPush's JPushInterface (push notifications): no push service is reached; it keeps
 * the alias and answers success.
 */
public class JPushInterface {
	private static boolean initialized;
	private static String alias;

	public static void init(Context context) {
		initialized = true;
	}

	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		JPushInterface.alias = alias;
		callback.gotResult(0, alias, null);
	}
}
