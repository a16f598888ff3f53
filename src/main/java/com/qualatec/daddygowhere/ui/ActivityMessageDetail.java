/*
 * Shows one message's link in a WebView, picked from a serialized message list by the position
 * extra, with navigation buttons and a progress bar. The WebViewClient keeps navigation inside the
 * view, records each started URL in currentUrl, and toggles the loading dialog and the
 * back/forward buttons as pages start and finish. Pages can call javaMethod.closeActivity to close
 * the screen, or actionIntercept.doaction to open an app Activity named in JSON. doaction acts
 * only while the current page's host equals the root URL's host. Downloads are passed to another
 * app through ACTION_VIEW.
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
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.qualatec.daddygowhere.base.BaseActivity;
import com.qualatec.daddygowhere.ui.dialog.RollProgressDialog;
import com.qualatec.daddygowhere.util.SoundUtil;
import com.qualatec.daddygowhere.vo.JumpAction;
import com.qualatec.daddygowhere.vo.Message;
import com.qualatec.dadwheregoing.R;
import com.umengsdk.ToastShow;

import java.util.ArrayList;

public class ActivityMessageDetail extends BaseActivity implements View.OnClickListener {
	private WebView webview;
	private ProgressBar pb_load;
	private Button bt_back;
	private Button bt_exit;
	private Button bt_forward;
	private Button bt_home;
	private Button bt_refresh;
	private int position=0;
	private int screenWidth = 0;
	private int screenHeight = 0;
	private ArrayList<Message> messages = new ArrayList<Message>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		Bundle bundle = getIntent().getExtras();
		// Requires extras holding a serializable ArrayList of Message under "message" and a valid
		// index under "position". root_url is read here and again further down before it is
		// normalised.
		messages = (ArrayList<Message>) bundle.getSerializable("message");
		position  = bundle.getInt("position");
		root_url = messages.get(position).linkUrl;
		webview = (WebView) findViewById(R.id.wv);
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
		
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				ActivityMessageDetail.this.onPageFinished(view,url);
				dismissDialog();
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Forwards to the activity's own hooks: onPageStarted records currentUrl for the
				// doaction host check, and onPageFinished updates the history buttons.
				ActivityMessageDetail.this.onPageStarted(view,url,favicon);
				showDialog();
			}
		});
		webview.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				pb_load.setProgress(newProgress);
			};
		});
		//开启Listener监听
		webview.setDownloadListener(new MyWebViewDownLoadListener());
		//供页面调用的关闭接口
		webview.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void closeActivity() {
				// JavaScript bridge methods are called off the UI thread, so finish is posted
				// through a Handler rather than called directly.
				Handler handler = new Handler();
				handler.post(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				});
			}
		}, "javaMethod");
		//动作拦截
		webview.addJavascriptInterface(intercept,"actionIntercept");

		boolean showTitle = getIntent().getBooleanExtra("showTitle", true);
		if (!showTitle) {
			findViewById(R.id.rl_titlebar).setVisibility(View.GONE);
		}
		String oritation = getIntent().getExtras().getString("orientation");
		// Only the value "1" gives portrait; a missing or different orientation extra gives
		// landscape.
		setRequestedOrientation("1".equals(oritation) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
				: ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		//关联url
		root_url = messages.get(position).linkUrl;
		if(root_url == null || root_url.equals("")){
			root_url = "http://www.baidu.com";
		}
		if(!root_url.startsWith("http")){
			root_url = "http://" + root_url;
		}
		webview.loadUrl(root_url);
		webview.requestFocus();

		pb_load = (ProgressBar)findViewById(R.id.pb_load);
		bt_back = (Button)findViewById(R.id.bt_back);
		bt_exit = (Button)findViewById(R.id.bt_exit);
		bt_forward = (Button)findViewById(R.id.bt_forward);
		bt_home = (Button)findViewById(R.id.bt_home);
		bt_refresh = (Button)findViewById(R.id.bt_refresh);
			
		bt_back.setOnClickListener(this);
		bt_exit.setOnClickListener(this);
		bt_forward.setOnClickListener(this);
		bt_home.setOnClickListener(this);
		bt_refresh.setOnClickListener(this);
	}
	/*关闭正在显示的窗口*/
	private void dismissDialog(){
		if(dialog!=null && dialog.isShowing()){
			dialog.dismiss();
		}
	}
	/*显示窗口*/
	private void showDialog(){
		// Any showing dialog is closed before a new one is created, so back-to-back page starts
		// such as redirects don't leave extra dialogs open.
		dismissDialog();
		dialog = RollProgressDialog.showNetDialog(ActivityMessageDetail.this,true);
	}
	private Object intercept = new Object() {
		@JavascriptInterface
		public void doaction(String json) {
			try {
				// Actions are accepted only from a page on the same host as root_url. A null host
				// on either side also drops the call silently.
				String rootHost = Uri.parse(root_url).getHost();
				String pageUrl = currentUrl;
				if (rootHost == null || pageUrl == null || !rootHost.equals(Uri.parse(pageUrl).getHost())) {
					return;
				}
				// actionUrl is taken as a fully qualified Activity class name, and each param
				// becomes a String extra, with a later duplicate key overwriting an earlier one. A
				// bad class name or malformed JSON lands in the catch and shows a jump-failed
				// toast.
				JumpAction action = new Gson().fromJson(json, JumpAction.class);
				Intent intent = new Intent(ActivityMessageDetail.this, Class.forName(action.actionUrl));
				if(action.actionParams != null && action.actionParams.size() >0){
					Bundle bundle = new Bundle();
					for (JumpAction.Param param : action.actionParams) {
						bundle.putString(param.key, param.value);
					}
					intent.putExtras(bundle);
				}
				startActivity(intent);
			} catch (Exception e) {
				ToastShow.ShowLongMessage("页面跳转失败", ActivityMessageDetail.this);
			}
		}
		@JavascriptInterface
		public void doaction() {
			ToastShow.ShowLongMessage("doaction", ActivityMessageDetail.this);
		}
	};
	private AlertDialog dialog;
	protected String root_url = "";
	/**
	 * Written on the UI thread in onPageStarted and read on the JavaScript bridge thread in
	 * doaction, hence volatile.
	 */
	private volatile String currentUrl = "";
	private boolean isHome = true;
	/**
	 * After the home page finishes, history is cleared once so back cannot go past it. The back
	 * and forward buttons then mirror what the WebView can do.
	 */
	public void onPageFinished(WebView view, String url) {
		if(isHome){
			view.clearHistory();
			isHome = false;
		}
		if(view.canGoBack()){
			bt_back.setEnabled(true);
		}else{
			bt_back.setEnabled(false);
		}
		if(view.canGoForward()){
			bt_forward.setEnabled(true);
		}else{
			bt_forward.setEnabled(false);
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
		currentUrl = url;
	}
	/**
	 * 返回时优先回退网页历史
	 */
	@Override
	public void onBackPressed() {
		// The click sound plays on every back press. Web history is stepped back first, and the
		// activity closes only when none is left.
		SoundUtil.playSound(this);
		if(webview.canGoBack()){
			webview.goBack();
			return;
		}
		super.onBackPressed();
	}
	DialogInterface.OnCancelListener mOnCancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			webview.stopLoading();
		}
	};
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			webview.goBack();
			// 后退
			break;
		case R.id.bt_forward:
			// 前进
			webview.goForward();
			break;
		case R.id.bt_refresh:
			// 刷新
			webview.reload();
			break;
		case R.id.bt_home:
			// Setting isHome makes the next onPageFinished clear history again, because the
			// clearHistory call here runs before the new page has loaded.
			isHome = true;
			// 打开首页
			webview.clearView();
			webview.loadUrl(root_url);
			webview.clearHistory();
			break;
		case R.id.bt_exit:
			// 退出页面
			finish();
			break;
		default:
			break;
		}

	}
	private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
				// Download links are not saved by the app; the URL is opened with ACTION_VIEW for
				// another app to handle.
				Uri uri = Uri.parse(url);
				Intent intent  = new Intent(Intent.ACTION_VIEW, uri);
				ActivityMessageDetail.this.startActivity(intent);
		}
	}
	

    
}
