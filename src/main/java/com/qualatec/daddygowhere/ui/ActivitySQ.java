/*
 * Starts Sina Weibo SSO authorization as soon as the activity is created, without setting a layout
 * of its own. The SSO result returns through onActivityResult, which must hand it to mSsoHandler
 * so that AuthListener is called. On success, AuthListener passes the authorization bundle back to
 * the caller as the activity result; error or cancel just close the screen. startTask and
 * loginCallBack send an access token to the backend login request on a BaseAsyncTask and report
 * the outcome as a toast.
 */
package com.qualatec.daddygowhere.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.qualatec.daddygowhere.base.BaseActivity;
import com.qualatec.daddygowhere.net.BaseAsyncTask;
import com.qualatec.daddygowhere.net.BaseRequestMessage;
import com.qualatec.daddygowhere.net.BaseResponseMessage;
import com.qualatec.daddygowhere.net.RequestOpenIDLogin;
import com.qualatec.daddygowhere.util.SoundUtil;
import com.umengsdk.ToastShow;

/**
 * 新浪微博 SSO 授权
 * */
public class ActivitySQ extends BaseActivity {


 	/** 微博 Web 授权类，提供登陆等功能  */
	private WeiboAuth mWeiboAuth;

	/** 微博 SSO 授权处理类  */
	private SsoHandler mSsoHandler;

	/** 封装了 "access_token"，"expires_in"，"refresh_token"，并提供了他们的管理功能  */
	private Oauth2AccessToken mAccessToken;
	/**
	 * Holds the latest login task so cancelTask can stop it before another one starts.
	 */
	private BaseAsyncTask loginAsyncTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// SSO 授权
        mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "http://www.redirect.example", "email");
        // Binding the handler to this activity is what makes the SSO result come back through this
        // activity's onActivityResult.
        mSsoHandler = new SsoHandler(this, mWeiboAuth);
        // Authorization begins immediately, so opening this activity is itself the request to log
        // in.
        mSsoHandler.authorize(new AuthListener());
	}
	/** 
	 * 后台登录结果回调
	 * */
	BaseAsyncTask.CallBack loginCallBack = new BaseAsyncTask.CallBack(){

		@Override
		public void onResult(BaseResponseMessage result) {
			if (result != null){
				// Only res_code 0 produces feedback; any other code returns with no message shown.
				switch(result.res_code){
				case 0:
					ToastShow.ShowLongMessage("登录成功", ActivitySQ.this);
					break;
				}
			}
			else{
				// A null result is treated as a failed request.
				ToastShow.ShowLongMessage("登录失败，请重试", ActivitySQ.this);
			}
		}};
	
	/* (non-Javadoc)
	 * @see com.qualatec.daddygowhere.base.BaseActivity#onBackPressed()
	 * 点击物理按钮事件
	 */
	@Override
	public void onBackPressed() {
		SoundUtil.playSound(this);
		super.onBackPressed();
		// Passing 0, 0 removes the exit animation.
		overridePendingTransition(0, 0); 
	}

	/** 
    * 当 SSO 授权 Activity 退出时，该函数被调用。 
    */  
   @Override  
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
       super.onActivityResult(requestCode, resultCode, data);  

       // SSO 授权回调  
       // 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResults  
       if (mSsoHandler != null) {
           // Without this call the SSO flow never reaches AuthListener, so the screen would stay
           // open with no result.
           mSsoHandler.authorizeCallBack(requestCode, resultCode, data);  
       }
   }
   
   private void cancelTask() {
		if (loginAsyncTask != null) {
			// cancel(true) may interrupt a running request; the field is then cleared so a later
			// cancelTask does nothing.
			loginAsyncTask.cancel(true);
			loginAsyncTask = null;
		}
	}
   
   private void startTask() {
		// Cancelling first keeps at most one login request running from this activity.
		cancelTask();
		loginAsyncTask = new BaseAsyncTask(loginCallBack);
		RequestOpenIDLogin request = new RequestOpenIDLogin();
		request.platform = "1";
		// The token object itself is attached to the request; the platform field is sent as the
		// string "1".
		request.stjson = mAccessToken;
		loginAsyncTask.execute(new BaseRequestMessage[]{request});
	}
   
   
   
 	/** 
    * 微博认证授权回调类。 
    * 1. SSO 授权时，需要在 {@link #onActivityResult} 中调用 {@link SsoHandler#authorizeCallBack} 后， 
    *    该回调才会被执行。 
    * 2. 非 SSO 授权时，当授权结束后，该回调就会被执行。 
    * 授权成功后把授权信息作为结果返回。 
    */  
   class AuthListener implements WeiboAuthListener {  

       @Override  
       public void onComplete(Bundle values) {
           // The callback values are copied into the result intent so the caller that started this
           // activity can read them.
           Intent intent = new Intent();
           intent.putExtras(values);
           setResult(RESULT_OK, intent);
           finish();
           overridePendingTransition(0,0);
       }  

       @Override  
       public void onWeiboException(WeiboException e) {
           // The activity finishes before the toast is shown; the error message is still displayed
           // over the previous screen.
           finish();
           overridePendingTransition(0,0);
           Toast.makeText(ActivitySQ.this, e.getMessage(), Toast.LENGTH_LONG).show(); 
       }  

       @Override  
       public void onCancel() {  
           // No result is set here, so the caller receives the default cancelled result.
           finish();
           overridePendingTransition(0,0);   
       }  
   }  	
}
