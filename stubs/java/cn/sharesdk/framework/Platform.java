// Stand-in for ShareSDK: a share target. share() hands the content to Android's own share intent
// (Intent.ACTION_SEND) and reports the result to the listener on the main thread.
package cn.sharesdk.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.HashMap;

public abstract class Platform {
	public static final int ACTION_SHARE = 9;

	private final Context context;
	private PlatformActionListener listener;

	public Platform(Context context) {
		this.context = context;
	}

	public abstract String getName();

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams sp) {
		Throwable error = null;
		try {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, sp.title);
			intent.putExtra(Intent.EXTRA_TITLE, sp.title);
			String text = sp.text == null ? "" : sp.text;
			// 链接不在正文中时附在末尾
			if (sp.url != null && sp.url.length() > 0 && !text.contains(sp.url)) {
				text += "\n" + sp.url;
			}
			intent.putExtra(Intent.EXTRA_TEXT, text);
			if (sp.imagePath != null && new File(sp.imagePath).exists()) {
				intent.setType("image/*");
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(sp.imagePath)));
			}
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		} catch (Exception e) {
			error = e;
		}
		final Throwable t = error;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				// This reports completion as soon as the share screen is started, not when sharing
				// ends, and onCancel is never called, unlike ShareSDK.
				if (t == null) {
					listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
				} else {
					listener.onError(Platform.this, ACTION_SHARE, t);
				}
			}
		});
	}

	/** 分享内容 */
	public static class ShareParams {
		String text;
		String title;
		String url;
		String imagePath;

		public void setText(String text) {
			this.text = text;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}
	}
}
