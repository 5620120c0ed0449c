package com.alvenia.wenjiang.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.bramezo.sdk.util.StringUtil;
import com.bramezo.ui.base.BaseActivity;
import com.alvenia.wenjiang.R;

/**
 * 调用html代码展示
 *
 */
public class WebViewActivity extends BaseActivity {

    private WebView mWebView;
    private ProgressBar mProgressBar;
    private String URL;//网页数据 加载
    private String DATA;//HTML加载

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_webview);
        initViews();
        initParams();
        initListeners();
    }

    @Override
    protected void initViews() {
        super.initViews();
        tv_center_title.setText(getIntent().getStringExtra("NAME"));
        mWebView = (WebView) findViewById(R.id.webview);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    @Override
    protected void dealIntent() {
        super.dealIntent();
        try {
            // Reads both extras; either may be null, and initParams checks them before use.
            URL = getIntent().getStringExtra("URL");
            DATA = getIntent().getStringExtra("DATA");
        } catch (Exception e) {

        }
    }

    @Override
    protected void initParams() {
        super.initParams();
        // The extras must be read before the load choice at the end of this method.
        dealIntent();
        // 获取WebSettings 设置WebView属性
        WebSettings webSetting = mWebView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        // 启用DOM存储，可使用localStorage
        webSetting.setDomStorageEnabled(true);
        webSetting.setDatabaseEnabled(true); // 启用数据库存储
        // The database and app cache paths are private app directories named database and cache.
        String dbPath = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webSetting.setDatabasePath(dbPath);
        webSetting.setAppCacheEnabled(true);
        String appCacheDir = this.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        webSetting.setAppCachePath(appCacheDir);
        webSetting.setDefaultTextEncodingName("utf-8");//文字编码
        // 允许JavaScript自动打开窗口
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);


        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        mWebView.setWebChromeClient(new MyWebChromeClient());

        mWebView.setWebViewClient(new MyWebViewClient());

        // URL wins when both are set; with neither, the WebView loads nothing.
        if (StringUtil.isNotEmpty(URL)) {
            mWebView.loadUrl(URL);
        } else if (StringUtil.isNotEmpty(DATA)) {
            // With a null base URL the HTML string is loaded as text/html in UTF-8.
            mWebView.loadDataWithBaseURL(null, DATA, "text/html", "UTF-8", null);
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        tv_left_title_layout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_left_title_layout:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 回退键 并且 可回退 表示browser是webview 有回退条数 按返回键时回退一层界面
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            // Returning true consumes the key, so the default back handling that would finish the
            // activity does not run.
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The bar is visible while loading and hidden once progress reaches 100.
            mProgressBar.setProgress(newProgress);
            // 进度条
            if (newProgress == 100) {
                mProgressBar.setVisibility(View.GONE);
            } else {
                mProgressBar.setVisibility(View.VISIBLE);
            }
            super.onProgressChanged(view, newProgress);
        }

    }

    class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true for every URL means each navigation is handled here: the callback
            // prefix closes the screen and any other URL is loaded in this WebView.
            if (url != null && url.startsWith("wjnews://call_back_url")) {
                finish();
            } else {
                view.loadUrl(url);    //在当前的webview中跳转到新的url
            }
            return true;
        }
    }
}
