/*
 * Starts a WeChat payment for a TradeAction. The server creates the order and returns the signed
 * prepay fields, which are sent to WeChat as a PayReq. Unlike in the other pay actions, the
 * listener is never called with a result here; instead the screen class is recorded so the reply
 * can be delivered to that screen.
 */
package com.qualatec.daddygowhere.pay.wx;

import android.app.AlertDialog;

import com.qualatec.daddygowhere.net.BaseAsyncTask;
import com.qualatec.daddygowhere.net.BaseResponseMessage;
import com.qualatec.daddygowhere.net.RequestPayOrderWxOrder;
import com.qualatec.daddygowhere.pay.IPayAction;
import com.qualatec.daddygowhere.pay.RechargePayListener;
import com.qualatec.daddygowhere.pay.TradeAction;
import com.qualatec.daddygowhere.pay.TradeType;
import com.qualatec.daddygowhere.ui.dialog.RollProgressDialog;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umengsdk.ToastShow;

import org.json.JSONObject;

/**
 * 微信支付：在服务器创建微信订单，再交给微信付款。微信的结果回到 WXEntryActivity，
 * 由它以 type=5、errCode、tradeNo、prepayId 交回下单的页面（onNewIntent）。
 */
public class PayActionWX implements IPayAction {

	private static final String APP_ID = "YOUR_WX_APP_ID";

	/** 下单的页面，微信支付结果交回给它 */
	public static Class<?> payActivity;

	private RechargePayListener listener;
	private TradeAction action;
	private AlertDialog dialog;

	public PayActionWX(RechargePayListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean isActive(TradeAction trade) {
		// Offered for every trade, whatever the price or SIM.
		return true;
	}

	@Override
	public String getActionName() {
		return "微信支付";
	}

	/**
	 * params[0] 为 TradeAction，其余参数不用
	 */
	@Override
	public void order(Object... params) {
		action = (TradeAction) params[0];
		action.payType = TradeType.PAY_TYPE_WX;
		dialog = RollProgressDialog.showNetDialog(listener.getActivity(), false, "正在创建支付请求，请稍后");
		RequestPayOrderWxOrder request = new RequestPayOrderWxOrder();
		request.pricingId = action.getId();
		request.orderType = action.getOrderType();
		request.body = action.getName();
		new BaseAsyncTask(wxOrderCallBack).execute(request);
	}

	BaseAsyncTask.CallBack wxOrderCallBack = new BaseAsyncTask.CallBack() {
		@Override
		public void onResult(BaseResponseMessage result) throws Exception {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result == null || result.res_code != 0) {
				ToastShow.ShowLongMessage("服务器访问错误，支付请求取消，请稍后再试", listener.getActivity());
				// A failed order request only shows a toast, and the listener hears nothing.
				return;
			}
			JSONObject order = new JSONObject(result.result.toString());
			PayReq req = new PayReq();
			req.appId = APP_ID;
			req.partnerId = order.optString("partnerId");
			req.prepayId = order.optString("prepayId");
			req.nonceStr = order.optString("nonceStr");
			req.timeStamp = order.optString("timeStamp");
			// This is a fixed value, not taken from the server reply.
			req.packageValue = "Sign=WXPay";
			req.sign = order.optString("sign");
			// Unlike the optString calls above, getString throws when orderId is missing, so the
			// request is never sent without it. The id travels in extData.
			req.extData = order.getString("orderId");
			// Set just before sendReq, and static, so it outlives this object.
			payActivity = listener.getActivity().getClass();
			IWXAPI api = WXAPIFactory.createWXAPI(listener.getActivity(), APP_ID);
			// The app is registered with the same APP_ID that the request carries.
			api.registerApp(APP_ID);
			api.sendReq(req);
		}
	};
}
