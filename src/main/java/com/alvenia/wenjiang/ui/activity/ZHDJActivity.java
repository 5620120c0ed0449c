/*
 * Downloads an APK from the url passed in the Intent to a fixed file under the app's SD-card
 * directory, shows percentage progress, and then hands the file to the system package installer.
 * When the installer returns, it looks up the version of the package whose name comes from the app
 * config's "title" field, reports success or failure, and closes. The DownLoader singleton drives
 * the download and reports through down(). requestID ties the single active download to this
 * screen, so a second tap is ignored and onDestroy can clear it.
 */
package com.alvenia.wenjiang.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.bramezo.sdk.net.down.DownCallback;
import com.bramezo.sdk.net.down.DownLoader;
import com.bramezo.sdk.util.CustomToast;
import com.bramezo.sdk.util.LogUtil;
import com.bramezo.sdk.util.MDMUtils;
import com.bramezo.sdk.util.StringUtil;
import com.bramezo.ui.base.BaseActivity;
import com.alvenia.wenjiang.R;
import com.alvenia.wenjiang.app.SessionContext;

import java.io.File;

/**
 * 智慧党建
 */
public class ZHDJActivity extends BaseActivity implements View.OnClickListener, DownCallback {

    private static final String TAG = "ZHDJActivity";

    /**
     * Request code for the installer launch, matched in onActivityResult.
     */
    private static final int REQUEST_CODE_INSTALL_APP = 1;

    private TextView mTip;
    private TextView down_btn;

    /**
     * Download address taken from the "url" extra; it is also passed as the download id.
     */
    private String mURL;

    /**
     * Set when a download starts; down() builds the installer Uri from it, so it must be set
     * before progress reaches 100.
     */
    private File mDownloadFile = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_zhdj);

        initViews();
        initParams();
        initListeners();
    }

    @Override
    protected void initViews() {
        super.initViews();
        tv_center_title.setText("智慧党建");
        mTip = (TextView) findViewById(R.id.tip);
        down_btn = (TextView) findViewById(R.id.down_btn);
    }

    @Override
    protected void dealIntent() {
        super.dealIntent();
        try {
            Intent mIntent = getIntent();
            mURL = mIntent.getStringExtra("url");
        } catch (Exception e) {
        }
    }

    @Override
    protected void initParams() {
        super.initParams();
        dealIntent();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        down_btn.setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        tv_left_title_layout.setOnClickListener(this);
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
        // Clears this screen's download request before teardown.
        DownLoader.getInstance().clearRequest(requestID);
        super.onDestroy();
    }

    private void initStartDownloadView() {
        mTip.setText(getString(R.string.upgrade_progress_tip, "0%"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left_title_layout:
                finish();
                break;
            case R.id.btn_cancel:
                close();
                break;

            case R.id.down_btn:
                if (!DownLoader.getInstance().isHasTask(requestID)) {
                    // Without external storage there is nowhere to write the file, so the download
                    // is not started.
                    if (!MDMUtils.isSDCardEnable()) { // 没有SD卡
                        CustomToast.show(getString(R.string.dialog_tip_no_sd), Toast.LENGTH_LONG);
                        break;
                    }
                    mDownloadFile = new File(MDMUtils.getAppSDRootDir() + "ZHDJ.apk");
                    // An old copy is deleted so the fresh download replaces it; when no copy
                    // exists, the parent folders are created so the write can succeed.
                    if (mDownloadFile.exists()) {
                        mDownloadFile.delete();
                    } else {
                        mDownloadFile.getParentFile().mkdirs();
                    }
                    // Also removes a leftover file at the same path with "tmp" appended, e.g.
                    // .../ZHDJ.apk becomes .../ZHDJ.apktmp.
                    File mTempLocal = new File(mDownloadFile.getAbsolutePath() + "tmp");
                    if (mTempLocal.exists()) {
                        mTempLocal.delete();
                    }
                    requestID = DownLoader.getInstance().downData(this, mURL, mDownloadFile.getAbsolutePath(), mURL);
                    initStartDownloadView();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d(TAG, "onActivityResult：requestCode=" + requestCode + " ,requestCode = " + resultCode);
        switch (requestCode) {
            case REQUEST_CODE_INSTALL_APP:
                // The package name to check is the config's "title"; without a config entry,
                // packname stays null and is passed to the version lookup as null.
                JSONObject mJson = SessionContext.getAppConfig("ZHI_HUI_DANG_JIAN_ANDROID");
                String packname = null;
                if (mJson != null) {
                    packname = mJson.getString("title");
                }
                String version = MDMUtils.getVersion(this, packname);
                // An empty version is reported as failure; resultCode is never consulted.
                if (StringUtil.isEmpty(version)) {
                    CustomToast.show("安装失败", Toast.LENGTH_LONG);
                } else {
                    CustomToast.show("安装成功", Toast.LENGTH_LONG);
                }
                close();
                break;
        }
    }

    private void close() {
        finish();
    }

    @Override
    public void down(String path, String local, String id, int down_status, int down_progress) {
        // Status 1 is progress, and at exactly 100 the installer opens with the APK's file Uri and
        // the package-archive MIME type. Status 2 is failure, and any other status is ignored.
        if (down_status == 1) {
            mTip.setText(getString(R.string.upgrade_progress_tip, down_progress + "%"));
            if (down_progress == 100) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(mDownloadFile), "application/vnd.android.package-archive");
                // A failure to launch the installer is only logged, leaving the screen at 100%.
                try {
                    startActivityForResult(intent, REQUEST_CODE_INSTALL_APP);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (down_status == 2) {
            CustomToast.show("下载失败", Toast.LENGTH_LONG);
        }
    }
}
