// Stand-in for the JPush SDK: the callback of JPushInterface.setAliasAndTags.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	/** responseCode 0 means the alias and tags were kept. */
	void gotResult(int responseCode, String alias, Set<String> tags);
}
