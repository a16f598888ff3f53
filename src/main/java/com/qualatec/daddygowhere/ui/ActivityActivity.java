/*
 * Hosts a web page in a WebView and bridges it to native code. onCreate builds the start URL from
 * the intent's url, channel, code and timestamp extras, encoding code and timestamp with
 * TkStringUtil.enKey, and loads it; every later link loads in the same view. Pages reach Java
 * through the names android, javaMethod and actionIntercept, and actionIntercept's doaction acts
 * only while the loading page shares scheme, host and port with the start URL. A progress dialog
 * covers each page load.
 */
package com.qualatec.daddygowhere.ui;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.qualatec.daddygowhere.base.BaseActivity;
import com.qualatec.daddygowhere.base.Constant;
import com.qualatec.daddygowhere.net.TkStringUtil;
import com.qualatec.daddygowhere.ui.dialog.RollProgressDialog;
import com.qualatec.daddygowhere.util.SoundUtil;
import com.qualatec.daddygowhere.vo.JumpAction;
import com.qualatec.dadwheregoing.BaseApplication;
import com.qualatec.dadwheregoing.R;
import com.umengsdk.ToastShow;

@TargetApi(11)
public class ActivityActivity extends BaseActivity{
	protected String root_url = "";
	private WebView webview;
	private ProgressBar pb_load;
	private boolean isHome=true;
	/**
	 * Written on the UI thread in onPageStarted and read by doaction on the JavaScript bridge
	 * thread, hence volatile; it holds the URL of the page now loading.
	 */
	private volatile String pageUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity);

		webview = (WebView) findViewById(R.id.wv);

		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		webview.addJavascriptInterface(ActivityActivity.this,"android"); 
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads every navigation in this same WebView and returns true so no other app is
				// asked to handle it.
				view.loadUrl(url);
				return true;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				ActivityActivity.this.onPageFinished(view, url);
				if (dialog != null) {
					dialog.dismiss();
				}
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Recorded first so doaction checks the origin of the page now loading, not the
				// previous one.
				pageUrl = url;
				ActivityActivity.this.onPageStarted(view, url, favicon);
				dialog = RollProgressDialog.showNetDialog(
						ActivityActivity.this, true);
			}

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view,
					String url) {
				return super.shouldInterceptRequest(view, url);
			}
		});
		webview.setWebChromeClient(new MyWebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				pb_load.setProgress(newProgress);
			}
		});
		webview.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void closeActivity() {
				// Defers finish() through a Handler instead of calling it inside the bridge call.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				});
			}
		}, "javaMethod");
		
	    webview.addJavascriptInterface(intercept, "actionIntercept");
		webview.setDownloadListener(new MyWebViewDownLoadListener());
		root_url = getIntent().getStringExtra("url");
		String channel = getIntent().getStringExtra("channel");
		String code = getIntent().getStringExtra("code");
		String timestamp = getIntent().getStringExtra("timestamp");

		// Dashes are stripped and TkStringUtil.uKey appended before encoding, so the code sent is
		// enKey(code without dashes + uKey).
		code = code.replaceAll("-", "");
  	  	String codeTemp = code + TkStringUtil.uKey;
  	  	code = TkStringUtil.enKey(codeTemp);
		// An empty timestamp is replaced by a fixed default before key is derived from it, so key
		// always matches the timestamp sent.
		if(timestamp.equals("")){
			timestamp = "0000000000";//没有则赋默认值
		}
		String key =  TkStringUtil.enKey(timestamp);
	    String paramsString = "channel="+channel + "&code="+code+"&timestamp="+timestamp+"&key="+ key+"&versionCode="+Constant.versionName; 
		
		webview.loadUrl(root_url + "?"+paramsString);
		webview.requestFocus();

		pb_load = (ProgressBar) findViewById(R.id.pb_load);
	}

	@Override
	public void onBackPressed() {
		// The sound plays on every Back press; the WebView history is walked first, and only when
		// it is empty does the activity close, with no transition animation.
		SoundUtil.playSound(this);
		if (webview.canGoBack()) {
			webview.goBack();
		} else {
			super.onBackPressed();
			overridePendingTransition(0, 0);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Dismisses any progress dialog still showing so it is not left attached to a destroyed
		// activity.
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Acts only on the first finished page: clearing history there makes Back from the landing
	 * page close the activity.
	 */
	public void onPageFinished(WebView view, String url) {
		if(isHome){
			view.clearHistory();
			isHome = false;
		}
	};

	public void onPageStarted(WebView view, String url, Bitmap favicon) {
	};

	private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// Downloads are not fetched here; the URL is handed to whichever app handles
			// ACTION_VIEW for it.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	/**
	 * Each override only delegates to WebChromeClient, so default behaviour is kept.
	 */
	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				JsResult result) {
			return super.onJsConfirm(view, url, message, result);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public boolean onJsBeforeUnload(WebView view, String url,
				String message, JsResult result) {
			return super.onJsBeforeUnload(view, url, message, result);
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, JsPromptResult result) {
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}

		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog,
				boolean isUserGesture, Message resultMsg) {
			return super.onCreateWindow(view, isDialog, isUserGesture,
					resultMsg);
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			super.onShowCustomView(view, callback);
		}
	}
	
	
	
	private Object intercept = new Object() {
		@JavascriptInterface
		public void doaction(String json) {
			if (!isRootOrigin(pageUrl)) {
				return;
			}
			try {
				Gson gson = new Gson();
				JumpAction action = gson.fromJson(json, JumpAction.class);
				Class<?> cls = Class.forName(action.actionUrl);
				Intent intent = new Intent(ActivityActivity.this, cls);
				if (action.actionParams!=null && action.actionParams.size()>0) {
					Bundle bundle=new Bundle();
					for (JumpAction.Param p : action.actionParams) {
						bundle.putString(p.key, p.value);
					}
					intent.putExtras(bundle);
				}
				intent.putExtra("pay_from",4 );
				startActivity(intent);
			} catch (Exception e) {
				ToastShow.ShowLongMessage("页面跳转失败", ActivityActivity.this);
			}
		}
		@JavascriptInterface
		public void doaction(){
			ToastShow.ShowLongMessage("doaction", ActivityActivity.this);
		}
	};

	/**
	 * Reachable from pages as android.saveTime through the activity registered at setup; stores
	 * the string in BaseApplication under the key as written.
	 */
	@JavascriptInterface
	public void saveTime(String time){
		BaseApplication.put("last_lottery ",time);
	}

	private boolean isRootOrigin(String url) {
		if (url == null || root_url == null) {
			return false;
		}
		Uri page = Uri.parse(url);
		Uri root = Uri.parse(root_url);
		return page.getScheme() != null && page.getScheme().equalsIgnoreCase(root.getScheme())
				&& page.getHost() != null && page.getHost().equalsIgnoreCase(root.getHost())
				&& page.getPort() == root.getPort();
	}

	private AlertDialog dialog;
	/**
	 * Stops the current page load when a dialog using this listener is cancelled.
	 */
	DialogInterface.OnCancelListener mOnCancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			webview.stopLoading();
		}
	};
	
}
