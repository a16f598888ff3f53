/*
 * Shows the web page named by the launching intent's "url" extra in a WebView, with a title bar, a
 * progress bar, a loading dialog and back, forward, refresh, home and exit buttons. Every
 * navigation goes through shouldOverrideUrlLoading, which gives the URL to interceptUrl first:
 * links on the fixed action host start a native or web screen instead of loading. The page script
 * can also call the "actionIntercept" bridge to start an activity from JSON, or the "javaMethod"
 * bridge to close this screen. Both jump paths act only while isRootPage finds the current page on
 * the root URL's host, so they depend on onPageStarted having recorded pageUrl.
 */
package com.qualatec.daddygowhere.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.qualatec.daddygowhere.base.BaseActivity;
import com.qualatec.daddygowhere.ui.dialog.RollProgressDialog;
import com.qualatec.daddygowhere.util.Logger;
import com.qualatec.daddygowhere.util.SoundUtil;
import com.qualatec.daddygowhere.vo.JumpAction;
import com.qualatec.dadwheregoing.R;
import com.umengsdk.ToastShow;

import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;

/**
 * webview页面
 *
 */
public class ActivityWeb extends BaseActivity implements View.OnClickListener {
    private ProgressBar pb_load;
    private WebView webview;

    private Button bt_back;
    private Button bt_exit;
    private Button bt_forward;
    private Button bt_home;
    private Button bt_refresh;
    protected String root_url = "";
    /**
     * Written in onPageStarted and read by isRootPage, which the JavaScript bridge calls on the
     * WebView's bridge thread rather than the UI thread, hence volatile.
     */
    private volatile String pageUrl;
    /**
     * True until the first page finishes loading, and set again by the home button, so that the
     * next onPageFinished clears the history exactly once.
     */
    private boolean isHome = true;

    /**
     * Exposed to page script as "actionIntercept". doaction(String) parses a JumpAction JSON,
     * turns each actionParams entry into a string extra (key "a", value "b" becomes extra
     * "a"="b"), adds pay_from 4 and starts the class named by actionUrl.
     */
    private Object intercept = new Object() {
        @JavascriptInterface
        public void doaction(String param) {
            // Calls made while a page from another host is showing are dropped without any
            // message.
            if (!isRootPage()) {
                return;
            }
            try {
                JumpAction action = new Gson().fromJson(param, JumpAction.class);
                // actionUrl must be a fully qualified class name. Bad JSON, a null action or an
                // unknown class all throw and end in the failure toast below.
                Intent mIntent = new Intent(ActivityWeb.this, Class.forName(action.actionUrl));
                if (action.actionParams != null && action.actionParams.size() > 0) {
                    Bundle mBundle = new Bundle();
                    for (JumpAction.Param p : action.actionParams) {
                        mBundle.putString(p.key, p.value);
                    }
                    mIntent.putExtras(mBundle);
                }
                mIntent.putExtra("pay_from", 4);
                startActivity(mIntent);
            } catch (Exception e) {
                ToastShow.ShowLongMessage("页面跳转失败", ActivityWeb.this);
            }
        }

        @JavascriptInterface
        public void doaction() {
            ToastShow.ShowLongMessage("doaction", ActivityWeb.this);
        }
    };

    DialogInterface.OnCancelListener mOnCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            webview.stopLoading();
        }
    };

    @JavascriptInterface
    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_web);
        webview = (WebView) findViewById(R.id.wv);
        WebSettings localWebSettings = this.webview.getSettings();
        localWebSettings.setJavaScriptEnabled(true);
        localWebSettings.setSupportZoom(true);
        // The title bar's back icon closes the screen with no transition animation.
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityWeb.this.finish();
                overridePendingTransition(0, 0);

            }
        });
        // Always returns true, so the WebView never loads on its own: a URL is either taken over
        // by interceptUrl or loaded again here in this same WebView, which keeps links out of an
        // external browser.
        this.webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.d(url);
                boolean isIntercept = interceptUrl(url);
                if (!isIntercept)
                    view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                ActivityWeb.this.onPageFinished(view, url);
                dismissDialog();
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

                return super.shouldInterceptRequest(view, request);
            }

            // Records pageUrl before isRootPage can be asked about the new page, then opens the
            // loading dialog.
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                ActivityWeb.this.onPageStarted(view, url, favicon);
                showDialog();
            }
        });
        this.webview.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                pb_load.setProgress(newProgress);
            }
        });
        // Downloads are not handled here; MyWebViewDownLoadListener hands the URL to whichever app
        // accepts ACTION_VIEW.
        this.webview.setDownloadListener(new MyWebViewDownLoadListener());

        // Exposed as "javaMethod"; closeActivity posts finish() through a Handler instead of
        // calling it directly from the bridge call.
        this.webview.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void closeActivity() {
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    public void run() {
                        ActivityWeb.this.finish();
                    }
                });
            }

        }, "javaMethod");
        webview.addJavascriptInterface(intercept, "actionIntercept");

        this.root_url = getIntent().getStringExtra("url");
        String tag = getIntent().getStringExtra("showTitle");
        // Appending "" turns a missing extra into "null", so the title bar is hidden only when the
        // extra is exactly "false".
        if ("false".equals(tag + ""))
            findViewById(R.id.rl_titlebar).setVisibility(View.GONE);
        // The intent must carry a non-empty url; if both lookups give null, the startsWith call
        // below throws.
        if (this.root_url == null || this.root_url.equals("")) {
            this.root_url = getIntent().getExtras().getString("url");
        }
        if (!this.root_url.startsWith("http"))
            this.root_url = ("http://" + this.root_url);
        // String.valueOf accepts either an int 1 or the string "1" as portrait; any other value,
        // including a missing extra read as "null", selects landscape.
        String s_ori = String.valueOf(getIntent().getExtras().get("orientation"));
        setRequestedOrientation("1".equals(s_ori) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT :
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        this.webview.loadUrl(this.root_url);
        this.webview.requestFocus();

        pb_load = (ProgressBar) this.findViewById(R.id.pb_load);

        this.bt_back = ((Button) this.findViewById(R.id.bt_back));
        this.bt_exit = ((Button) this.findViewById(R.id.bt_exit));
        this.bt_forward = ((Button) this.findViewById(R.id.bt_forward));
        this.bt_home = ((Button) this.findViewById(R.id.bt_home));
        this.bt_refresh = ((Button) this.findViewById(R.id.bt_refresh));

        this.bt_back.setOnClickListener(this);
        this.bt_exit.setOnClickListener(this);
        this.bt_forward.setOnClickListener(this);
        this.bt_home.setOnClickListener(this);
        this.bt_refresh.setOnClickListener(this);
    }

    /**
     * Loading dialog for the current page load; showDialog replaces it and dismissDialog closes
     * it.
     */
    private AlertDialog dialog;

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void showDialog() {
        // Closes any earlier dialog first, so redirects that start several pages in a row never
        // leave more than one dialog open.
        dismissDialog();
        dialog = RollProgressDialog.showNetDialog(this, true);
    }

    public void onPageFinished(WebView view, String url) {
        if (isHome) {
            // Dropping the history once the root page has loaded means the back button is disabled
            // on the root page itself.
            view.clearHistory();
            isHome = false;
        }
        if (view.canGoBack()) {// 如果goback()之前的页面还有页面,也就是说只有打开了1个页面以上的时候
            // 后退按钮才可用
            this.bt_back.setEnabled(true);
        } else {// 否则不可用
            this.bt_back.setEnabled(false);
        }
        if (view.canGoForward()) {// 如果一开始webView没有页面,之后goback过,之后再goforward有页面
            this.bt_forward.setEnabled(true);
        } else {// 否则不可用
            this.bt_forward.setEnabled(false);
        }
    }

    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        dismissDialog();
        super.onDestroy();
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        pageUrl = url;
    }

    @Override
    public void onBackPressed() {
        SoundUtil.playSound(this);
        if (webview.canGoBack()) {
            webview.goBack();
        } else {
            super.onBackPressed();
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back:// 回退网页
                this.webview.goBack();
                break;

            case R.id.bt_forward:// 前进网页
                this.webview.goForward();
                break;

            case R.id.bt_refresh:// 刷新网页
                this.webview.reload();
                break;

            case R.id.bt_home:// 回到首页
                // Marks the next finished load as home so onPageFinished clears the history once
                // the root page is really in place.
                isHome = true;
                this.webview.clearView();
                this.webview.loadUrl(this.root_url);
                this.webview.clearHistory();
                break;

            case R.id.bt_exit:// 结束该Activity
                finish();
                break;
        }
    }

    /**
     * Returns true only when an activity was started. Any exception (a malformed URL, a null
     * query, an unknown class) returns false, and shouldOverrideUrlLoading then loads the URL
     * normally.
     */
    private boolean interceptUrl(String url) {

        boolean isIntercept = false;
        try {

            // The whole URL is percent-decoded before it is parsed, so query values reach the map
            // already decoded.
            URL decodeUrl = new URL(URLDecoder.decode(url, "utf-8"));
            if (decodeUrl.getHost().equals("action.qualatec.dadwheregoing") && isRootPage()) {
                //分割出参数
                String[] querys = decodeUrl.getQuery().split("&");
                HashMap<String, String> queryMap = new HashMap<>();
                for (String q : querys) {
                    // For a query "actionUrl=a.B&id=5&flag" the map becomes actionUrl→"a.B",
                    // id→"5", flag→"". A pair like "k=x=y" keeps only "x".
                    String[] _q = q.split("=");
                    if (_q.length > 0) {
                        queryMap.put(_q[0], _q.length > 1 ? _q[1] : "");
                    }
                }
                Intent mIntent = new Intent();
                String mClassUrl = "";
                Bundle mBundle = new Bundle();
                String actionType = "0";//0 本地   1  web
                for (String key : queryMap.keySet()) {
                    // actionUrl and actionType steer the jump. Every other key is sent as a string
                    // extra, and both the Bundle and the Intent receive it.
                    if (key.equals("actionUrl")) {
                        mClassUrl = queryMap.get(key);
                    } else if (key.equals("actionType")) {
                        actionType = queryMap.get(key);
                    } else {
                        mBundle.putString(key, queryMap.get(key));
                        mIntent.putExtra(key, queryMap.get(key));
                    }
                }
                // "0" (the default when actionType is absent) treats actionUrl as a class name.
                // Any other value opens ActivityMid with actionUrl as its "url" and the current
                // orientation as "s_ori".
                if ("0".equals(actionType)) {
                    mIntent.setClass(this, Class.forName(mClassUrl));
                } else {
                    mIntent.setClass(this, ActivityMid.class);
                    Bundle data = new Bundle();
                    data.putString("url", mClassUrl);
                    data.putInt("s_ori", getRequestedOrientation());
                    mIntent.putExtras(data);
                }
                mIntent.putExtra("pay_from", 4);
                startActivity(mIntent);
                isIntercept = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isIntercept = false;
        }
        return isIntercept;
    }

    /** Whether the page shown is on the host of the page this screen opened. */
    private boolean isRootPage() {
        // Returns false while either host is null, so nothing is intercepted before the first
        // onPageStarted or when root_url has no host.
        String rootHost = Uri.parse(root_url).getHost();
        return rootHost != null && pageUrl != null && rootHost.equals(Uri.parse(pageUrl).getHost());
    }

    // 监听下载动作，交给外部应用打开下载地址
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Opens the download URL in an external app chosen by the system, not inside the
            // WebView.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }
}
