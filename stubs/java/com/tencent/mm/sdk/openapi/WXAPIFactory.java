// Stand-in for the WeChat SDK: no WeChat app here. sendReq records each request in `sent` and
// answers through the app's <package>.wxapi.WXEntryActivity, as WeChat would: a share succeeds, a
// sign-in gives an authorization code (the same for one app id, so one WeChat user), a payment
// answers unpaid (errCode -2) unless a test sets `paid`.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class WXAPIFactory {
	/** Every request handed to WeChat, oldest first. */
	public static final List<BaseReq> sent = new ArrayList<BaseReq>();
	/** Only tests set this: payments then answer paid. */
	public static boolean paid = false;

	private static final String TYPE = "wx_stand_in_type";

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				sent.add(req);
				Intent answer = new Intent();
				answer.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
				answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				answer.putExtra(TYPE, req.getType());
				answer.putExtra("transaction", req.transaction);
				answer.putExtra("errCode", 0);
				if (req instanceof SendAuth.Req) {
					answer.putExtra("code", "wxcode_" + UUID.nameUUIDFromBytes(appId.getBytes()).toString().replace("-", ""));
					answer.putExtra("state", ((SendAuth.Req) req).state);
				} else if (req instanceof PayReq) {
					answer.putExtra("errCode", paid ? 0 : -2);
					answer.putExtra("prepayId", ((PayReq) req).prepayId);
					answer.putExtra("extData", ((PayReq) req).extData);
				}
				context.startActivity(answer);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(TYPE)) {
					return false;
				}
				BaseResp resp;
				int type = intent.getIntExtra(TYPE, 0);
				if (type == 1) {
					SendAuth.Resp auth = new SendAuth.Resp();
					auth.code = intent.getStringExtra("code");
					auth.state = intent.getStringExtra("state");
					resp = auth;
				} else if (type == 5) {
					PayResp pay = new PayResp();
					pay.prepayId = intent.getStringExtra("prepayId");
					pay.extData = intent.getStringExtra("extData");
					resp = pay;
				} else {
					resp = new SendMessageToWX.Resp();
				}
				resp.errCode = intent.getIntExtra("errCode", 0);
				resp.transaction = intent.getStringExtra("transaction");
				handler.onResp(resp);
				return true;
			}
		};
	}
}
