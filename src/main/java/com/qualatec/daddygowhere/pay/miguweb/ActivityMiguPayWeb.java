/*
 * Shows a payment page in a WebView and watches every link the page follows for a success page on
 * one host. When it finds one, it asks the server whether the order passed in the "orderId" extra
 * is paid. It checks up to five times, five seconds apart. The path is shouldOverrideUrlLoading,
 * then isPaySuccess, then onSuccess, which calls itself again through doSuccess; setResult ends
 * it. requestIndex is the retry counter for that loop. The activity returns RESULT_OK with the
 * parsed VIP reply when a check succeeds. It returns RESULT_FIRST_USER when all checks fail.
 */
package com.qualatec.daddygowhere.pay.miguweb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.qualatec.daddygowhere.base.BaseActivity;
import com.qualatec.daddygowhere.net.BaseAsyncTask;
import com.qualatec.daddygowhere.net.BaseRequestMessage;
import com.qualatec.daddygowhere.net.BaseResponseMessage;
import com.qualatec.daddygowhere.net.RequestPayOrderMiguOrderCheck;
import com.qualatec.daddygowhere.net.ResponseNotifyOkVip;
import com.qualatec.daddygowhere.ui.dialog.RollProgressDialog;
import com.qualatec.daddygowhere.util.SoundUtil;
import com.qualatec.dadwheregoing.R;

import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;

public class ActivityMiguPayWeb extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key for the order id that the server check uses; the same name is read from the
     * page's query string in the log line of isPaySuccess.
     */
    public static final String EXTRA_ORDERID = "orderId";
    private static final String TAG = ActivityMiguPayWeb.class.getSimpleName();

    private Button bt_back;
    private Button bt_exit;
    private Button bt_forward;
    private Button bt_home;
    private Button bt_refresh;
    private ProgressBar pb_load;
    private WebView webview;
    private AlertDialog dialog;
    private String orderId = "";
    /**
     * web打开的链接
     */
    protected String root_url = "";
    /**
     * web是否第一次加载
     */
    private boolean isHome = true;
    /**
     * Only doSuccess lowers this counter, and nothing resets it, so a second success page in the
     * same activity gets fewer checks.
     */
    private int requestIndex = 5;//尝试结果返回次数
    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        orderId = getIntent().getStringExtra(EXTRA_ORDERID);
        webview = (WebView) this.findViewById(R.id.wv);
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, 0);
            }
        });
        webview.setWebViewClient(new MyWebViewClient());
        // The bar tracks load progress and is hidden only at exactly 100.
        webview.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                pb_load.setProgress(newProgress);
                if (newProgress == 100) {
                    pb_load.setVisibility(View.INVISIBLE);
                } else {
                    pb_load.setVisibility(View.VISIBLE);
                }
            }
        });
        root_url = getIntent().getStringExtra("url");
        String showTitle = getIntent().getStringExtra("showTitle");
        // Concatenating with "" turns a missing extra into "null", so the title bar stays visible
        // unless the extra is exactly "false".
        if ("false".equals("" + showTitle)) {
            findViewById(R.id.rl_titlebar).setVisibility(View.GONE);
        }


        if (root_url == null || root_url.equals("")) {
            Bundle bundle = getIntent().getExtras();// 获取要打开的网址
            root_url = bundle.getString("url");
        }

        if (!root_url.startsWith("http")) {
            root_url = "http://" + root_url;
        }

        Bundle bundle = this.getIntent().getExtras();
        String orientation = bundle.getString("orientation");
        // Only the value "1" gives portrait; a missing or other value gives landscape.
        setRequestedOrientation("1".equals(orientation) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        webview.loadUrl(root_url);
        webview.requestFocus();
        pb_load = (ProgressBar) findViewById(R.id.pb_load);
        bt_back = (Button) findViewById(R.id.bt_back);
        bt_exit = (Button) findViewById(R.id.bt_exit);
        bt_forward = (Button) findViewById(R.id.bt_forward);
        bt_home = (Button) findViewById(R.id.bt_home);
        bt_refresh = (Button) findViewById(R.id.bt_refresh);
        bt_back.setOnClickListener(this);
        bt_exit.setOnClickListener(this);
        bt_forward.setOnClickListener(this);
        bt_home.setOnClickListener(this);
        bt_refresh.setOnClickListener(this);

    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Every link the page follows is loaded in this same WebView and also checked for a payment
     * result. Returning true stops the system from handling the link a second time.
     */
    final class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            isPaySuccess(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d("WebView", "onPageStarted");
            super.onPageStarted(view, url, favicon);

        }


        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d("WebView", "onPageFinished ");
            super.onPageFinished(view, url);

        }


    }


    /**
     * On the first finished load after isHome is set, the history is cleared so that back cannot
     * go behind the root page. Then the back and forward buttons are enabled to match what the
     * WebView can do.
     */
    public void onPageFinished(WebView view, String url) {

        if (isHome) {
            view.clearHistory();
            isHome = false;
        }

        if (view.canGoBack()) {
            bt_back.setEnabled(true);
        } else {
            bt_back.setEnabled(false);
        }
        if (view.canGoForward()) {
            bt_forward.setEnabled(true);
        } else {
            bt_forward.setEnabled(false);
        }


    }

    public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {

    }

    @Override  
    public void onStop() {
        super.onStop();  
    }  
    
      
    /**
     * Back moves one page back in the WebView while it has history, and closes the activity only
     * when it has none.
     */
    @Override  
    public void onBackPressed(){
    	SoundUtil.playSound(this);
        if (webview.canGoBack()) {   
            webview.goBack();     
        } else {   
           super.onBackPressed();
        }   
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back:
                webview.goBack(); // goBack()表示返回WebView的上一页面
                break;
            case R.id.bt_forward:
                webview.goForward();// 前进到下一页面

                break;
            case R.id.bt_refresh:
                webview.reload(); // 刷新当前页面
                break;
            // Reloading the root page with isHome set lets onPageFinished clear the history again
            // once the load is done.
            case R.id.bt_home:
                isHome = true;
                webview.clearView();
                webview.loadUrl(root_url);
                webview.clearHistory();
                break;
            case R.id.bt_exit:
                finish();
                break;
        }
    }

    /**
     * url查看支付 结果
     */
    private void isPaySuccess(String url) {
        // Runs on each link the page follows. Only a link to host "wap.dm.10086.cn" whose path
        // contains "orderSuccess" starts a result check. The whole URL is decoded before the query
        // is split on "&" and "=". A key without a value maps to "". Any exception is printed and
        // the link is simply left loaded, with no check: for example a missing query or a
        // non-numeric orderType.
        try {
            Uri uri = Uri.parse(url);
            Log.i(TAG, uri.getHost() + "," + uri.getPath() + "," + uri.getQueryParameter(EXTRA_ORDERID));
            url = URLDecoder.decode(url, "utf-8");
            URL urlNet = new URL(url);
            if (urlNet.getHost().equals("wap.dm.10086.cn") && urlNet.getPath().indexOf("orderSuccess") != -1) {
                String query = urlNet.getQuery();
                String[] querys = query.split("&");
                HashMap<String, String> maps = new HashMap<String, String>();
                for (String string : querys) {
                    String[] qs = string.split("=");
                    if (qs.length > 0) {
                        // For example, "orderId=A1&status=&orderType=3" gives orderId "A1", status
                        // "" and orderType "3".
                        maps.put(qs[0], qs.length > 1 ? qs[1] : "");
                    }
                }
                String dmOrderId = "";
                if (maps.containsKey("orderId")) {
                    dmOrderId = maps.get("orderId");
                }

                String price = "";
                if (maps.containsKey("totalprice")) {
                    price = maps.get("totalprice");
                    price = price.trim();
                }

                String status = "";
                if (maps.containsKey("status")) {
                    status = maps.get("status");
                }
                // Without an orderType parameter the order type is 2.
                int orderType = 2;
                if (maps.containsKey("orderType")) {
                    orderType = Integer.valueOf(maps.get("orderType"));
                }
                onSuccess(dmOrderId, price, status, orderType);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the order id from the intent, not the one parsed from the page. The parsed values are
     * only carried along so that doSuccess can repeat this call. A new progress dialog is shown
     * and stored in dialog on every call. Only res_code 0 counts as paid; a null response or any
     * other code goes to doSuccess.
     */
    private void onSuccess(final String dmOrderId, final String price, final String status, final int orderType) {
        dialog = RollProgressDialog.showNetDialog(this, false, "正在确认充值结果");
        RequestPayOrderMiguOrderCheck request = new RequestPayOrderMiguOrderCheck();
        request.orderId = orderId;
        new BaseAsyncTask(new BaseAsyncTask.CallBack() {

            @Override
            public void onResult(BaseResponseMessage response) {
                if (response != null && response.res_code == 0) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    setResult(true, response);
                } else if (response != null && response.res_code == -1) {

                    doSuccess(dmOrderId, price, status, orderType);

                } else if (response != null && response.res_code == -2) {

                    doSuccess(dmOrderId, price, status, orderType);

                } else if (response != null && response.res_code == -4) {
                    doSuccess(dmOrderId, price, status, orderType);

                } else {//错误

                    doSuccess(dmOrderId, price, status, orderType);
                }




            }
        }).execute(request);

    }

    /**
     * The counter drops before the test. Starting at 5, the first four failures give 4, 3, 2 and 1
     * and schedule another check. The fifth gives 0 and ends with failure, so the server is asked
     * five times in all.
     */
    private void doSuccess(final String dmOrderId, final String price, final String status, final int orderType) {
        requestIndex--;
        if(requestIndex>=1){
           
            // The five-second wait runs on its own thread so the UI stays responsive.
            // runOnUiThread then starts the next check and its dialog back on the UI thread. An
            // interrupt only cuts the wait short.
            new Thread(){
                public void run() {
                   
                    try {
                        Thread.sleep(5000);
                    }catch(InterruptedException e) {
                        e.printStackTrace();
                    }
                    
                    runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            onSuccess(dmOrderId, price, status, orderType);
                        }
                    });
                };
            }.start();
            
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        setResult(false, null);
    }


    /**
     * On success, the JSON in response.result is parsed into ResponseNotifyOkVip and put under the
     * same key that PayActionMiguWeb exposes as EXTRA_RESPONSENOTIFYOKVIP. Failure returns
     * RESULT_FIRST_USER with no data. Both paths finish the activity.
     */
    private void setResult(boolean isSuccess, BaseResponseMessage response) {
        Intent data = new Intent();
        if (isSuccess) {

            try {
                ResponseNotifyOkVip res = new Gson().fromJson(response.result, ResponseNotifyOkVip.class);
                data.putExtra("ResponseNotifyOkVip", res);
            } catch (Exception e) {
                e.printStackTrace();

            }
            // Paid even when the reply does not parse: the caller then says the VIP state is not synced yet.
            setResult(Activity.RESULT_OK, data);


        } else {
            setResult(Activity.RESULT_FIRST_USER);
        }

        finish();
    }
}
