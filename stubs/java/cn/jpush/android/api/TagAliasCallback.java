package cn.jpush.android.api;

import java.util.Set;

/**
 * Stand-in for JPush's TagAliasCallback, told the result of setting an alias (0 = success); with no
 * push service here, the stand-in JPushInterface never calls it.
 */
public interface TagAliasCallback {
	void gotResult(int responseCode, String alias, Set<String> tags);
}
