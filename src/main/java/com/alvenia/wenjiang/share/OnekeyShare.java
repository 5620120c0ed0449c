/*
 * Collects the share content through setters, then show lists every platform registered with
 * ShareSDK in a dialog. Picking one builds the share parameters from the stored fields, lets an
 * optional callback adjust them for that platform, and shares with the stored listener. The fields
 * are read only when an item is tapped, so setters called before the tap still take effect.
 * setDialogMode and disableSSOWhenAuthorize change no state.
 */
package com.alvenia.wenjiang.share;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.alvenia.wenjiang.R;

/**
 * 一键分享：列出分享平台，选中后经 ShareSDK 分享
 */
public class OnekeyShare {
	private String imagePath;
	private String title;
	private String titleUrl;
	private String url;
	private String text;
	private ShareContentCustomizeCallback customizeCallback;
	private PlatformActionListener callback;

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setText(String text) {
		this.text = text;
	}

	/** 总是以对话框列出平台 */
	public void setDialogMode() {
	}

	/** 不做授权，无需处理 */
	public void disableSSOWhenAuthorize() {
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback customizeCallback) {
		this.customizeCallback = customizeCallback;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void show(Context context) {
		final Platform[] platforms = ShareSDK.getPlatformList(context);
		String[] names = new String[platforms.length];
		for (int i = 0; i < platforms.length; i++) {
			// Only the Wechat platform gets a label from resources; every other platform shows its
			// raw platform name.
			names[i] = Wechat.NAME.equals(platforms[i].getName()) ? context.getString(R.string.share_wechat) : platforms[i].getName();
		}
		new AlertDialog.Builder(context).setTitle(R.string.share_to).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the tapped index into names, which was filled in the same order as
				// platforms, so the two arrays line up.
				Platform platform = platforms[which];
				Platform.ShareParams sp = new Platform.ShareParams();
				sp.setTitle(title);
				sp.setText(text);
				// A non-empty url wins; for example, url null or "" falls back to titleUrl, which
				// may itself be null.
				sp.setUrl(url != null && url.length() > 0 ? url : titleUrl);
				sp.setImagePath(imagePath);
				// 各平台可在此修改分享内容
				if (customizeCallback != null) {
					customizeCallback.onShare(platform, sp);
				}
				// The caller's listener is attached just before sharing so it gets this share's
				// result; a null callback is passed through unchanged.
				platform.setPlatformActionListener(callback);
				platform.share(sp);
			}
		}).show();
	}
}
