/*
 * Shows a web page in a WebView under a title bar; static helpers pack a URL and title into the
 * Intent that starts it. Local pages load as file URLs under SdkState's Html path, while the site
 * and gift pages come from the stored UserInfo. open does nothing when the URL is empty. Pages can
 * call the whsdk bridge to hand an account to the login dialog's static listener, which also
 * closes this activity. The back key steps through WebView history before it closes the activity.
 */
package com.rentario.moduel.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.rentario.core.SdkState;
import com.rentario.moduel.login.LoginDialog;
import com.rentario.moduel.login.UserInfo;
import com.rentario.util.ResourceUtils;

/**
 * 显示本地 Html 包中的页面(协议、找回密码)或官网、礼包网页
 */
public class ProxyWebActivity extends Activity {

    static final String EXTRA_URL = "url";
    static final String EXTRA_TITLE = "title";

    private WebView webView;

    /*Html 包中的页面, 如 "Protocol" -> Protocol.html*/
    public static void start(Activity activity, String page) {
        // The title is fixed no matter which page is named; startForget supplies its own title.
        open(activity, localUrl(page + ".html"), "用户协议");
    }

    public static void startForget(Activity activity) {
        open(activity, localUrl("Forget.html"), "找回账号/密码");
    }

    public static void openWeb(Activity activity) {
        UserInfo info = SdkState.getInstance().getUserInfo();
        // With no user info stored, as after SdkStateCleaner.clear, url is null and open returns
        // without starting anything.
        open(activity, info == null ? null : info.wapUrl, "官网");
    }

    public static void openGift(Activity activity) {
        UserInfo info = SdkState.getInstance().getUserInfo();
        open(activity, info == null ? null : info.giftUrl, "礼包");
    }

    private static String localUrl(String file) {
        // The parts are plainly joined, so the Html path must end with a separator: "/data/x" plus
        // "Forget.html" would give "/data/xForget.html".
        return "file://" + SdkState.getInstance().getHtmlPath() + file;
    }

    private static void open(Activity activity, String url, String title) {
        // A null or empty URL is dropped without any feedback to the caller.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(activity, ProxyWebActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This has to run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtils.getLayoutId(this, "ch_activity_proxy_web"));

        ((TextView) findViewById(ResourceUtils.getIdId(this, "ch_web_title_tv")))
                .setText(getIntent().getStringExtra(EXTRA_TITLE));
        findViewById(ResourceUtils.getIdId(this, "ch_web_title_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webView = (WebView) findViewById(ResourceUtils.getIdId(this, "ch_web_layout"));
        WebSettings settings = webView.getSettings();
        // JavaScript is needed for pages to reach the whsdk bridge registered below.
        settings.setJavaScriptEnabled(true);
        // file:// 页面需要文件访问(API 30 起默认关闭)
        settings.setAllowFileAccess(true);
        // With a WebViewClient set, links load inside this WebView instead of going to another
        // app, which also builds the history used by onKeyDown.
        webView.setWebViewClient(new WebViewClient());
        // It is registered before loadUrl, so the first page already sees window.whsdk.
        webView.addJavascriptInterface(new ForgetBridge(this), "whsdk");
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the previous page while there is one; only on the first page does it fall
        // through and close the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 页面中 window.whsdk.onAccount(account): 把找回的账号填入登录框, 然后关闭页面
     */
    static class ForgetBridge {
        private final Activity activity;

        ForgetBridge(Activity activity) {
            this.activity = activity;
        }

        /**
         * The WebView calls this on a background thread, hence the hop to the UI thread before
         * touching the login dialog or finishing.
         */
        @JavascriptInterface
        public void onAccount(final String account) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // When no listener is set, the account is discarded but the page still closes.
                    if (LoginDialog.accountSelectListener != null) {
                        LoginDialog.accountSelectListener.onAccountSelected(account);
                    }
                    activity.finish();
                }
            });
        }
    }
}
