/*
 * Lets a caller edit the share parameters for each chosen platform before the content is sent.
 */
package com.alvenia.wenjiang.share;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
