/*
 * Handles WeChat's replies by their type: login replies go out as broadcasts, pay replies reopen
 * the paying screen, and every other reply is taken as a share result. The activity finishes after
 * each reply, so it never shows anything of its own. actionId is the only state it shares: it is
 * set elsewhere before a share and cleared here once the coin request is sent.
 */
package com.qualatec.dadwheregoing.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qualatec.daddygowhere.net.BaseAsyncTask;
import com.qualatec.daddygowhere.net.DeviceIdUtil;
import com.qualatec.daddygowhere.net.RequestUserAddCoinByAction;
import com.qualatec.daddygowhere.pay.wx.PayActionWX;
import com.qualatec.dadwheregoing.BaseApplication;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umengsdk.ToastShow;

/**
 * 微信回调页面：登录授权码广播给登录页面，支付结果交回下单的页面，分享成功后按 actionId 领取奖励。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	/** 分享前由分享页面设置的奖励动作，分享成功后使用一次 */
	public static String actionId = "";

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		// handleIntent returns false when the intent holds nothing it can handle; then no reply
		// callback would call finish, so finish is called here.
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the intent that this reused instance is now
		// handling.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp instanceof SendAuth.Resp) {
			// 授权码为空时登录页面提示授权失败
			String code = resp.errCode == 0 ? ((SendAuth.Resp) resp).code : "";
			// The same code goes out under both actions, so whichever login screen is listening
			// receives it.
			sendBroadcast(new Intent("ui.ActivityLoginNew").putExtra("code", code));
			sendBroadcast(new Intent("ui.ActivityWXLogin").putExtra("code", code));
		} else if (resp instanceof PayResp) {
			if (PayActionWX.payActivity != null) {
				Intent intent = new Intent(this, PayActionWX.payActivity);
				// CLEAR_TOP together with SINGLE_TOP brings back the paying screen that already
				// exists, closing any screens above it, and gives it the result through
				// onNewIntent.
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("type", resp.getType());
				intent.putExtra("errCode", resp.errCode);
				intent.putExtra("tradeNo", ((PayResp) resp).extData);
				intent.putExtra("prepayId", ((PayResp) resp).prepayId);
				startActivity(intent);
			}
		} else if (resp.errCode == 0) {
			ToastShow.ShowLongMessage("分享成功", this);
			if (actionId.length() > 0) {
				RequestUserAddCoinByAction request = new RequestUserAddCoinByAction();
				request.actionId = actionId;
				request.ident = DeviceIdUtil.getDeviceId(this);
				request.userId = BaseApplication.user != null ? BaseApplication.user.getId() : "";
				new BaseAsyncTask().execute(request);
				// actionId is cleared after the request is sent, so a later share without a new
				// actionId claims nothing.
				actionId = "";
			}
		} else {
			// errCode -2 is the SDK's user-cancelled code; any other failure is reported as a
			// failed share.
			ToastShow.ShowLongMessage(resp.errCode == -2 ? "分享已取消" : "分享失败", this);
		}
		finish();
	}
}
