/*
 * Implements the share panel shown over the reading screen: tapping an icon sends the current book
 * to WeChat timeline or chat, Sina Weibo, Tencent Weibo or QQ, and Cancel hides the panel and
 * resumes reading. The panel only works after init() has found its child views, created the SDK
 * clients and wired the click listener, and after setBim() has given it a book, because every
 * share branch reads bim. onClick is the single dispatcher. WeChat and QQ build their request
 * inline or in Share2QQ, Sina goes through MyWeiBoShareSDK, and Tencent Weibo uses a stored access
 * token or first runs auth(). Only the Tencent Weibo post reports back, through mCallBack.
 */
package com.qualatec.daddygowhere.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.qualatec.daddygowhere.base.Constant;
import com.qualatec.daddygowhere.base.EventKeyStorage;
import com.qualatec.daddygowhere.net.TkStringUtil;
import com.qualatec.daddygowhere.sdk.sina.MyWeiBoShareSDK;
import com.qualatec.daddygowhere.sdk.tencent.QQUser;
import com.qualatec.daddygowhere.ui.ActivityRead;
import com.qualatec.daddygowhere.ui.dialog.RollProgressDialog;
import com.qualatec.daddygowhere.util.UmengUtil;
import com.qualatec.daddygowhere.util.WXShareUtil;
import com.qualatec.daddygowhere.vo.BookItem;
import com.qualatec.dadwheregoing.BaseApplication;
import com.qualatec.dadwheregoing.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.Authorize;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;
import com.umengsdk.ToastShow;

import org.json.JSONObject;

public class ReadShareMenu extends LinearLayout implements View.OnClickListener {
	
	private IWXAPI wxapi;
	private Tencent mTencent;
	private QQUser user;
	private String requestFormat ="json";
	private double longitude=0;
	private double latitude=0;
	/**
	 * Result handler for the Tencent Weibo addPic call in share2Tencent. A success toast appears
	 * only when the result is a ModelResult whose isSuccess() is true; a null or unsuccessful
	 * result falls through to the failure toast.
	 */
	HttpCallback mCallBack = new HttpCallback() {
		@Override
		public void onResult(Object object) {
			// Dismissed before the result is examined, so the progress dialog opened in
			// share2Tencent closes whatever the outcome.
			RollProgressDialog.dismissNetDialog(context);
			if(object!=null){
				ModelResult model=(ModelResult)object;
				if (null != model) {
					if(model.isSuccess()){
						Toast.makeText(getContext(), "分享成功",Toast.LENGTH_SHORT).show();
						return;
					}
				}
			}
			Toast.makeText(getContext(), "分享失败",Toast.LENGTH_SHORT).show();
		}
	};
	
	private MyWeiBoShareSDK mWeiBoShareSDK;
	/**
	 * The constructor's context, kept for analytics, dialogs and stored preferences; onClick casts
	 * it to ActivityRead and Share2QQ casts it to Activity, so the panel must live in such an
	 * activity.
	 */
	private Context context;
	
	public ReadShareMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	/**
	 * Book being shared. Its name, publisher and id are read on every share; the WeChat and QQ
	 * paths also pass id to Long.parseLong, which throws NumberFormatException if the id is not
	 * numeric.
	 */
	private BookItem bim;
	private ImageView iv_share_frinds,iv_share_wx,iv_share_sinawb,iv_share_tencent,iv_share_qzone;
	private TextView tv_cancel;
	
	public BookItem getBim() {
		return bim;
	}
	public void setBim(BookItem bim) {
		this.bim = bim;
	}
	
	/**
	 * Must run once the child views exist, because findViewById returns null before inflation and
	 * the setOnClickListener calls would then throw.
	 */
	public void init(){
		iv_share_frinds = (ImageView) findViewById(R.id.iv_share_friends);
		iv_share_wx = (ImageView) findViewById(R.id.iv_share_wx);
		iv_share_sinawb = (ImageView) findViewById(R.id.iv_share_sina);
		iv_share_tencent = (ImageView) findViewById(R.id.iv_share_tencent);
		iv_share_qzone = (ImageView) findViewById(R.id.iv_share_qzone);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(this);
		iv_share_frinds.setOnClickListener(this);
		iv_share_wx.setOnClickListener(this);
		iv_share_sinawb.setOnClickListener(this);
		iv_share_tencent.setOnClickListener(this);
		iv_share_qzone.setOnClickListener(this);
		
		// Restores a previously saved QQ login from JSON; a missing or empty string leaves user
		// null, so the Tencent instance gets no token.
		String qstring = BaseApplication.getString("qq_user");
		if(qstring!=null&&!qstring.equals("")){
			user = new Gson().fromJson(qstring,QQUser.class);
		}
		
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getContext());
		// The saved token and open id are applied only when an expiry value is present and
		// non-empty.
		if(null!=user&&user.expires_in.length()>0){
			mTencent.setAccessToken(user.access_token,user.expires_in);
			mTencent.setOpenId(user.openid);
		}
		wxapi = WXAPIFactory.createWXAPI(getContext(), "YOUR_WX_APP_ID", false);
		// WeChat registration runs 2000 ms later through a Handler bound to the calling thread's
		// looper, so init() must be called on a looper thread such as the UI thread.
		new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				wxapi.registerApp("YOUR_WX_APP_ID");
			};
		}.sendEmptyMessageDelayed(0, 2000);
		mWeiBoShareSDK  = new MyWeiBoShareSDK(getContext());
	}
	/**
	 * The host activity forwards the intent it receives back from Sina Weibo; init() must already
	 * have created mWeiBoShareSDK.
	 */
	public void handleWeiboResponse(Intent intent){
		mWeiBoShareSDK.handleWeiboResponse(intent);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			this.setVisibility(View.GONE);
			((ActivityRead)context).resumeReading();
			break;
		// WeChat timeline share: a music object whose musicUrl is the book's share page and whose
		// musicDataUrl is the book's mp3 under Constant.Base_Url, with the share_logo bitmap as
		// thumbnail.
		case R.id.iv_share_friends:
			UmengUtil.onEvent(context,EventKeyStorage.EVENT_SHARE_BOOK,"weixin_f "+bim.name);
			
			WXMusicObject musicObject = new WXMusicObject();
			musicObject.musicUrl = "http://m.audioshare.example/share/audio.htm?bookId="+bim.id;
			musicObject.musicDataUrl = Constant.Base_Url+"/babystory-online"
					+TkStringUtil.getBookShareFileName(Long.parseLong(bim.id), "mp3");

			WXMediaMessage msg = new WXMediaMessage();
			msg.title = bim.name;
			msg.description = bim.publisher;
			msg.mediaObject = musicObject;
			
			 Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.share_logo);
			 msg.thumbData = WXShareUtil.bmpToByteArray(bm, true);
			
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// Transaction tag is "music" followed by the current millisecond count, giving each
			// request a distinct id.
			req.transaction = buildTransaction("music");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneTimeline;

			wxapi.sendReq(req);
			
			break;
		// Same message as the timeline case; only the analytics label and the scene differ,
		// WXSceneSession sending to a chat.
		case R.id.iv_share_wx:
			UmengUtil.onEvent(context,EventKeyStorage.EVENT_SHARE_BOOK,"weixin "+bim.name);
			
			WXMusicObject musicObject1 = new WXMusicObject();
			musicObject1.musicUrl = "http://m.audioshare.example/share/audio.htm?bookId="+bim.id;
			musicObject1.musicDataUrl = Constant.Base_Url+"/babystory-online"
					+TkStringUtil.getBookShareFileName(Long.parseLong(bim.id), "mp3");
			
			WXMediaMessage msg1 = new WXMediaMessage();
			msg1.title = bim.name;
			msg1.description = bim.publisher;
			msg1.mediaObject = musicObject1;
			
			 Bitmap bm1 = BitmapFactory.decodeResource(getResources(), R.drawable.share_logo);
			 msg1.thumbData = WXShareUtil.bmpToByteArray(bm1, true);
			
			SendMessageToWX.Req req1 = new SendMessageToWX.Req();
			req1.transaction = buildTransaction("music");
			req1.message = msg1;
			req1.scene = SendMessageToWX.Req.WXSceneSession;
			
			wxapi.sendReq(req1);
			break;
		case R.id.iv_share_sina:
			share2Sina();
			break;
		case R.id.iv_share_tencent:
			share2Tencent();
			break;
		case R.id.iv_share_qzone:
			Share2QQ();
			break;
		default:
			break;
		}
	}
	
	/**
	 * initWeibo runs before the text and webpage objects are set, and sendMessage goes last so it
	 * sends the content set here; the webpage carries the book name as title, the publisher as
	 * description, the share page URL and the app icon.
	 */
	private void share2Sina() {
		UmengUtil.onEvent(context,EventKeyStorage.EVENT_SHARE_BOOK,"sinaweibo "+bim.name);
		mWeiBoShareSDK.initWeibo();
		mWeiBoShareSDK.setTextObj("#宝贝故事#我正在听《"+bim.name+"》，很赞哦！");
		mWeiBoShareSDK.setWebpageObj(bim.name,bim.publisher, "http://m.audioshare.example/share/audio.htm?bookId="+bim.id,"#宝贝故事#,《"+bim.name+"》\n"+bim.publisher,
				BitmapFactory.decodeResource(getResources(), R.drawable.icon));
		mWeiBoShareSDK.sendMessage(true,true,true,false,false,false);
	}
	
	/**
	 * Posts the book as audio through the QQ SDK; the listener's callbacks are empty, so the user
	 * sees nothing about the result.
	 */
	private void Share2QQ() {
		UmengUtil.onEvent(context,EventKeyStorage.EVENT_SHARE_BOOK,"qzone "+bim.name);
		Bundle params = new Bundle();
		// audio share type, auto-open Qzone
		params.putInt("req_type", 2);
		params.putString("title", "《"+bim.name+"》");
		params.putString("summary",
				bim.publisher);
		params.putString("targetUrl","http://m.audioshare.example/share/audio.htm?bookId="+bim.id);
		params.putString("appName",
				"宝贝故事");
		params.putInt("cflag", 1);
		// Same mp3 location as the WeChat musicDataUrl, so every channel plays the same file.
		params.putString("audio_url",Constant.Base_Url+"/babystory-online"
				+TkStringUtil.getBookShareFileName(Long.parseLong(bim.id), "mp3"));
		mTencent.shareToQQ((Activity)getContext(), params, new IUiListener() {

			@Override
			public void onCancel() {
			}

			@Override
			public void onComplete(JSONObject response) {
			}

			@Override
			public void onError(UiError e) {
			}
		});
	}
	
	/**
	 * Three outcomes: no stored token or an expired one shows a toast and starts auth(), which
	 * does not share; otherwise the text and app icon are posted and the answer goes to mCallBack.
	 * After authorising, the user taps the icon again to share.
	 */
	private void share2Tencent(){
		String accessToken = Util.getSharePersistent(getContext().getApplicationContext(), "ACCESS_TOKEN");
		if(null == accessToken || "".equals(accessToken)) {
			Toast.makeText(getContext(), "请先授权", Toast.LENGTH_SHORT).show();
			// APP_KEY from the SDK config must be numeric, or Long.valueOf throws
			// NumberFormatException.
			long appid = Long.valueOf(Util.getConfig().getProperty("APP_KEY"));
			String app_secket = Util.getConfig().getProperty("APP_KEY_SEC");
			auth(appid, app_secket);
		} else {
			AccountModel account=new AccountModel(accessToken);
			//设置用户授权信息
			WeiboAPI weiboAPI= new WeiboAPI(account);
			//判断用户授权是否过期
			boolean expired = weiboAPI.isAuthorizeExpired(context);
			
			if (expired) {
				Toast.makeText(getContext(), "请先授权", Toast.LENGTH_SHORT).show();

				long appid = Long.valueOf(Util.getConfig().getProperty("APP_KEY"));
				String app_secket = Util.getConfig().getProperty("APP_KEY_SEC");
				auth(appid, app_secket);
			} else {
				try{
					UmengUtil.onEvent(context,EventKeyStorage.EVENT_SHARE_BOOK,"tencentweibo "+bim.name);
					// This dialog is closed in mCallBack.onResult.
					RollProgressDialog.showNetDialog(context);
					Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
					// Location arguments are the zero-valued fields and the response format is
					// "json".
					weiboAPI.addPic(context,"#宝贝故事#我正在听《"+bim.name+"》，很赞哦！ http://m.audioshare.example/share/audio.htm?bookId="+bim.id, requestFormat,
						longitude, latitude, bm,0, 0, mCallBack, null,4);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}
	
	
	/**
	 * The listener is registered before AuthHelper.auth starts, so the callbacks can reach it. A
	 * missing or outdated Weibo client clears the stored token keys and opens the Authorize web
	 * activity instead. A failure clears them and shows a toast.
	 */
	private void auth(long appid,String app_secket) {
		AuthHelper.register(getContext(), appid, app_secket, new OnAuthListener() {
											//未安装微博客户端时，改用网页授权
											@Override
											public void onWeiBoNotInstalled() {
												AuthHelper.unregister(context);
												Util.saveSharePersistent(context, "ACCESS_TOKEN", "");
												Util.saveSharePersistent(context, "EXPIRES_IN", "");
												Util.saveSharePersistent(context, "OPEN_ID", "");
												Intent i = new Intent(context, Authorize.class);
												getContext().startActivity(i);
											}
											
											//微博客户端版本太低时，改用网页授权
											@Override
											public void onWeiboVersionMisMatch() {
												AuthHelper.unregister(context);
												Util.saveSharePersistent(context, "ACCESS_TOKEN", "");
												Util.saveSharePersistent(context, "EXPIRES_IN", "");
												Util.saveSharePersistent(context, "OPEN_ID", "");
												Intent i = new Intent(context, Authorize.class);
												getContext().startActivity(i);
											}

											//授权失败
											@Override
											public void onAuthFail(int result, String err) {
												Util.saveSharePersistent(context, "ACCESS_TOKEN", "");
												Util.saveSharePersistent(context, "EXPIRES_IN", "");
												Util.saveSharePersistent(context, "OPEN_ID", "");
												AuthHelper.unregister(context);
												ToastShow.ShowLongMessage("授权失败",context);
											}

											//授权成功
											@Override
											public void onAuthPassed(String name, WeiboToken token) {
												// On success the token, expiry, open id and client
												// id are stored under the keys that share2Tencent
												// reads on the next tap.
												AuthHelper.unregister(context);
												Util.saveSharePersistent(context, "ACCESS_TOKEN", token.accessToken);
												Util.saveSharePersistent(context, "EXPIRES_IN", String.valueOf(token.expiresIn));
												Util.saveSharePersistent(context, "OPEN_ID", token.openID);
												Util.saveSharePersistent(context, "REFRESH_TOKEN", "");
												Util.saveSharePersistent(context, "CLIENT_ID", Util.getConfig().getProperty("APP_KEY"));
												// Authorisation time is stored in whole seconds,
												// e.g. 12,345,678 ms / 1000 = 12,345.
												Util.saveSharePersistent(context, "AUTHORIZETIME",String.valueOf(System.currentTimeMillis() / 1000l));
											}
										});
		
		AuthHelper.auth(getContext(), "");
	}

	/**
	 * A null type yields only the millisecond count.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
}
