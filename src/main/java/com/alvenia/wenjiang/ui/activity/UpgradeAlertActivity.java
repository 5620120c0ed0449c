/*
 * Shows an upgrade prompt in a window 80% of the screen wide and, on confirmation, downloads the
 * APK from the "url" extra to WenJiang.apk under the app's storage root. Progress arrives through
 * down(), which updates the tip text. At 100%, the file must carry this app's package name and the
 * installed app's signature set before the system installer is launched for a result. The activity
 * finishes on cancel or when the installer returns, and onDestroy clears any pending download
 * request. Back key presses and touches outside the window are swallowed, so the prompt cannot be
 * dismissed those ways.
 */
package com.alvenia.wenjiang.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bramezo.sdk.net.down.DownCallback;
import com.bramezo.sdk.net.down.DownLoader;
import com.bramezo.sdk.util.CustomToast;
import com.bramezo.sdk.util.LogUtil;
import com.bramezo.sdk.util.MDMUtils;
import com.bramezo.ui.base.BaseActivity;
import com.alvenia.wenjiang.R;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class UpgradeAlertActivity extends BaseActivity implements View.OnClickListener, DownCallback {
	private static final String TAG = "UpgradeAlertActivity";

	/**
	 * Sent with the installer intent; onActivityResult closes the window when a result for this
	 * code comes back.
	 */
	private static final int REQUEST_CODE_INSTALL_APP = 1;
	private String mURL;

	/**
	 * Set on the first OK click that starts a download and read by down() at 100% for the
	 * signature check and the installer URI; null before that.
	 */
	private File mDownloadFile = null;

	private ImageView mIvProgress;
	private TextView mTip;
	private Button mBtnOk, mBtnCancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_upgrade);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		initViews();
		initParams();
		initListeners();
	}

	@Override
	protected void initViews() {
		super.initViews();
		this.mIvProgress = (ImageView) this.findViewById(R.id.progress_img);
		this.mIvProgress.setVisibility(View.GONE);

		this.mTip = (TextView) this.findViewById(R.id.tip);
		this.mTip.setText(R.string.upgrade_tip);

		this.mBtnOk = (Button) this.findViewById(R.id.btn_ok);
		this.mBtnCancel = (Button) this.findViewById(R.id.btn_cancel);
	}

	@Override
	protected void dealIntent() {
		super.dealIntent();
		try {
			this.mURL = this.getIntent().getStringExtra("url");
		} catch (Exception e) {}
	}

	@Override
	protected void initParams() {
		super.initParams();
		this.dealIntent();
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Only the width is changed; for example a 1080 px screen gives (int)(1080 * 0.8) = 864
		// px.
		params.width = (int) (MDMUtils.mScreenWidth * 0.8);
		getWindow().setAttributes(params);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		this.mBtnOk.setOnClickListener(this);
		this.mBtnCancel.setOnClickListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		DownLoader.getInstance().clearRequest(this.requestID);
		super.onDestroy();
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		// Consumes the back key's down and repeat events, so only the up event reaches the default
		// key handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_UP) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consuming a down event outside the window keeps it from reaching the default Activity
		// outside-touch handling.
		if (event.getAction() == MotionEvent.ACTION_DOWN && isOutOfBounds(this, event)) {
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 判断touch范围
	 */
	private boolean isOutOfBounds(Activity context, MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		// Coordinates are relative to the window, so with a slop of 16 and a width of 864, x = -20
		// or x = 881 counts as outside, while x = -10 still counts as inside.
		final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
		final View decorView = context.getWindow().getDecorView();
		return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop)) || (y > (decorView.getHeight() + slop));
	}

	private void initStartDownloadView() {
		this.mIvProgress.setVisibility(View.VISIBLE);
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.progressbar);
		this.mIvProgress.setAnimation(anim);
		this.mTip.setText(getString(R.string.upgrade_progress_tip, "0%"));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_ok:
			// Further OK clicks while the download with this request ID is still running are
			// ignored, so only one download runs at a time.
			if (!DownLoader.getInstance().isHasTask(this.requestID)) {
				if (!MDMUtils.isSDCardEnable()) {
					CustomToast.show(getString(R.string.dialog_tip_no_sd), Toast.LENGTH_LONG);
					return;
				}

				this.mDownloadFile = new File(MDMUtils.getAppSDRootDir() + "WenJiang.apk");
				// An older copy is deleted so the download starts from an empty file; when none
				// exists, the parent directories are created first.
				if (mDownloadFile.exists()) {
					mDownloadFile.delete();
				} else {
					mDownloadFile.getParentFile().mkdirs();
				}
				// The URL serves as both the source and the tag; progress and failure are reported
				// back through down().
				this.requestID = DownLoader.getInstance().downData(this, this.mURL, mDownloadFile.getAbsolutePath(),
						this.mURL);
				this.initStartDownloadView();
			}
			break;
		case R.id.btn_cancel:
			this.close();
			break;
		default:
			break;
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		LogUtil.d(TAG, "onActivityResult：requestCode=" + requestCode + " ,requestCode = " + resultCode);

		// Only the install request is handled, and any result code closes the window.
		switch (requestCode) {
		case REQUEST_CODE_INSTALL_APP:
			this.close();
			break;
		}
	}

	private void close() {
		this.finish();
	}

	/**
	 * 校验下载的安装包与当前应用包名及签名一致
	 */
	private boolean isSameSignedPackage(File apk) {
		try {
			PackageManager pm = getPackageManager();
			// Reading the archive with GET_SIGNATURES gives its package name and signatures; a
			// null result or an empty signature list counts as a mismatch.
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || !getPackageName().equals(archive.packageName) || archive.signatures == null
					|| archive.signatures.length == 0) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null) {
				return false;
			}
			// Comparing as sets ignores order and duplicates, so one certificate on each side
			// matches when they are equal; any exception also counts as a mismatch.
			return new HashSet<Object>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Object>(Arrays.asList(installed.signatures)));
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public void down(String url, String localStr, String tag, int status, int progress) {
		// Status 0 is ignored, 1 carries a progress percentage and 2 shows the failure toast; any
		// other value does nothing.
		switch (status) {
		case 0:
			break;
		case 1:
			this.mTip.setText(getString(R.string.upgrade_progress_tip, progress + "%"));
			// Installation starts only at exactly 100. A file that fails the check is deleted, and
			// the failure toast replaces the installer launch.
			if (progress == 100) {
				if (mDownloadFile == null || !isSameSignedPackage(mDownloadFile)) {
					if (mDownloadFile != null) {
						mDownloadFile.delete();
					}
					CustomToast.show("下载失败", Toast.LENGTH_LONG);
					break;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.fromFile(mDownloadFile), "application/vnd.android.package-archive");
				try {
					// If no installer can be started, the error is only printed and the window
					// stays open.
					startActivityForResult(intent, REQUEST_CODE_INSTALL_APP);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 2:
			CustomToast.show("下载失败", Toast.LENGTH_LONG);
			break;
		}
	}
}
