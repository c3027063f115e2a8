package com.common.android.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import com.common.android.R;
import com.common.android.ads.tools.TLog;
import com.common.android.moregame.JSCallJavaInterface;

public class InnerWebViewActivity extends Activity {
    // 字符串key
    public static final String KEY_URL = "KEY_URL";
    // 标记tag
    private static final String TAG = "InnerWebViewActivity";
    // 内容的webview
    private WebView mWebView;
    int orientation = 0;
    private String mUrl = null;
    private String testUrl = "https://services.sample-studio.example/more/android_sampleapp/zh/APP_KEY_PLACEHOLDER/?model=KFTHWI&sysVer=4.4.3&bundleVer=1.2&bundleID=com.samplestudio.android_sampleapp&platform=32&title";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout all = new FrameLayout(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        all.setLayoutParams(params);


        mWebView = new WebView(this);
        ViewGroup.LayoutParams wvParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(wvParams);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setScrollbarFadingEnabled(false);
        all.addView(mWebView);

        Button backView = new Button(this);
        backView.setText(R.string.close);
        FrameLayout.LayoutParams backParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        backParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Margins are raw pixels, so the offset looks smaller on denser screens.
        backParams.topMargin = 50;
        backParams.leftMargin = 50;
        backView.setLayoutParams(backParams);
        backView.setBackgroundResource(com.common.android.R.drawable.com_facebook_close);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        all.addView(backView);
        setContentView(all);

        WebSettings wSet = mWebView.getSettings();
        wSet.setJavaScriptCanOpenWindowsAutomatically(true);
        wSet.setPluginState(WebSettings.PluginState.ON);
        wSet.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        wSet.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Together with the wide viewport, pages are laid out at their own viewport width and
        // zoomed out to fit the screen.
        wSet.setLoadWithOverviewMode(true);
        wSet.setUseWideViewPort(true);

        wSet.setJavaScriptEnabled(true);
        wSet.setDomStorageEnabled(true);

        String ua = wSet.getUserAgentString();
        TLog.e(TAG, ua);

        mWebView.setWebViewClient(new VedioWebViewClient());
        // Page script reaches the bridge under this exact name, on every page this view keeps.
        mWebView.addJavascriptInterface(new JSCallJavaInterface(this), "JSCallJavaInterface");
        if (Build.VERSION.SDK_INT < 21) {
            mWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }

        this.orientation = getIntent().getIntExtra("or",0);
        mUrl = getIntent().getStringExtra(KEY_URL);
        // With a missing or empty URL the view stays blank.
        if (!TextUtils.isEmpty(mUrl)) {
            TLog.d(TAG, "final url:" + mUrl);
            mWebView.loadUrl(mUrl);

        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume. Any positive "or" extra forces landscape; a missing or zero
        // extra leaves the orientation alone.
        if (this.orientation>0){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first; once it is empty, the default handling finishes
        // the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        } else {
            TLog.d(TAG, "========call super.onKeyDown");
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 出错时加载空白页
     *
     * @param msg
     */
    private void loadBlankPage(String msg) {
        if (mWebView != null) {
            mWebView.loadUrl("about:blank");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            mWebView.destroy();
        }
    }

    private class VedioWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (null != url) {
                // the page's own site stays here, with the bridge; another site opens outside the app
                Uri target = Uri.parse(url);
                // Host is compared alone, so another scheme or port on the same host still stays
                // in the view. With no KEY_URL, mUrl is null and every link leaves the app. Two
                // null hosts count as equal.
                if (mUrl != null && TextUtils.equals(target.getHost(), Uri.parse(mUrl).getHost())) {
                    view.loadUrl(url);
                } else {
                    // When no app can take the link, the exception is only logged and the current
                    // page stays.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, target));
                    } catch (Exception e) {
                        TLog.e(TAG, "cannot open " + url + ": " + e);
                    }
                }
                // True because the link was either loaded here or handed to another app; false
                // would make the WebView load it a second time.
                return true;
            }
            // A null url falls back to the WebView's default handling.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {

        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // a failed image or script leaves the page as it is
            if (request.isForMainFrame()) {
                String msg = "Error occured, please check network";
                loadBlankPage(msg);
            }
        }

        /**
         * Platforms before API 23 call only this form, with no frame information.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            String msg = "Error occured, please check network";
            loadBlankPage(msg);
        }

    }

}
