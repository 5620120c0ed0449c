/*
 * Builds and shows a one-key share dialog. The image is a cached copy of previewImage when one
 * exists, otherwise the app icon saved once to storage. The link comes from the ANDROID_SHARE_URL
 * app config. The text joins that link, the title and a shortened content snippet. The caller's
 * customize callback and result listener are passed through. Any exception is printed and
 * swallowed, and in that case no dialog is shown.
 */
package com.alvenia.wenjiang.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.alibaba.fastjson.JSONObject;
import com.bramezo.sdk.net.image.ImageLoader;
import com.bramezo.sdk.util.MDMUtils;
import com.bramezo.sdk.util.StreamUtil;
import com.alvenia.wenjiang.R;
import com.alvenia.wenjiang.app.SessionContext;

import java.io.File;

public class ShareUtil{

	public static void showShare(Context mContext, final ShareContentCustomizeCallback mShareContent, PlatformActionListener mCallBack, String title, String contentText, String previewImage) {
		try{
			ShareSDK.initSDK(mContext);
			OnekeyShare oks = new OnekeyShare();
			// The icon copy is written only when external storage is available and the file is
			// missing, so later calls reuse it.
			File mIconFile = new File(MDMUtils.getFolderDir("Share") + "temp.png");
			if (MDMUtils.isSDCardEnable() && !mIconFile.exists()) {
				BitmapDrawable bitmapDrawable = (BitmapDrawable)mContext.getResources().getDrawable(R.drawable.icon);
				StreamUtil.saveBitmap(mIconFile.getAbsolutePath(), bitmapDrawable.getBitmap(), Bitmap.CompressFormat.PNG, 100);
			}
			
			File mPreviewFile = new File(MDMUtils.getFolderDir("Share") + "temp2.png");
			// The preview file is deleted on every call, so an image from an earlier share is
			// never reused when the current previewImage has no cached bitmap.
			mPreviewFile.delete();
			if (MDMUtils.isSDCardEnable()) {
				Bitmap bm = ImageLoader.getInstance().getCacheBitmap(previewImage);
				if (bm != null)
				{
					StreamUtil.saveBitmap(mPreviewFile.getAbsolutePath(), bm, 100);
				}
			}
			
			// The preview image takes priority over the icon. If neither file exists, no image
			// path is set.
			if (mPreviewFile.exists()) {
				oks.setImagePath(mPreviewFile.getAbsolutePath());
				
			} else if (mIconFile.exists()) {
				oks.setImagePath(mIconFile.getAbsolutePath());
			}
			
			if (title == null) {
				title = "";
			}
			
			if (contentText == null) {
				contentText = "";
			}
			
			title = title.trim();
			contentText = contentText.trim();

			oks.setTitle(title);
			int titleLen = 0;
			if (title != null) {
				titleLen = title.length();
			}
			
			String url = "";
			// If the config entry is missing, the URL stays empty in the link fields and in the
			// text.
			JSONObject mJson = SessionContext.getAppConfig("ANDROID_SHARE_URL");
			if (mJson != null)
			{
				url = mJson.getString("value");
			}
			oks.setUrl(url);
			oks.setTitleUrl(url);
			String shareText = "\r\n分享来自金温江：" + url;
			int urlLen = shareText.length();
			int len = 140 - titleLen - urlLen;
			String textStr = "\r\n" + contentText ;
			// The snippet's length includes its leading line break. Past 60 characters it is cut
			// to 57 and given an ellipsis. For example, a 100-character text becomes the line
			// break, 55 characters and "...", 60 in all.
			if (textStr.length() > 60) {
				textStr = textStr.substring(0, 60 - 3) + "...";
			}
			// The final text order is: line break, share label with URL, line break, title, then
			// the snippet with its own leading line break.
			shareText += "\r\n" + title + textStr;
			oks.setText(shareText);
			oks.setDialogMode();
			oks.disableSSOWhenAuthorize();
	
			oks.setShareContentCustomizeCallback(mShareContent);
			oks.setCallback(mCallBack);
	
			oks.show(mContext);
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}
}
