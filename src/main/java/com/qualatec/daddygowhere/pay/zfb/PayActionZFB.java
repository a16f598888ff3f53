/*
 * Pays for a TradeAction through Alipay. The server creates an order, the Alipay SDK takes payment
 * on a worker thread, and on success the server is told so it can confirm the purchase. On success
 * the listener is called twice, first with the PayResult and then with the updated User; otherwise
 * it is called once. Its second argument is always empty here. The order id and action are kept in
 * fields from one step to the next.
 */
package com.qualatec.daddygowhere.pay.zfb;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.qualatec.daddygowhere.net.BaseAsyncTask;
import com.qualatec.daddygowhere.net.BaseResponseMessage;
import com.qualatec.daddygowhere.net.RequestPayOrderNotifyOk;
import com.qualatec.daddygowhere.net.RequestUserGetTradeNo;
import com.qualatec.daddygowhere.net.ResponseNotifyOkVip;
import com.qualatec.daddygowhere.pay.IPayAction;
import com.qualatec.daddygowhere.pay.RechargePayListener;
import com.qualatec.daddygowhere.pay.TradeAction;
import com.qualatec.daddygowhere.pay.TradeType;
import com.qualatec.daddygowhere.ui.dialog.RollProgressDialog;
import com.qualatec.daddygowhere.util.LoginStatusManager;
import com.qualatec.dadwheregoing.BaseApplication;
import com.umengsdk.ToastShow;

import org.json.JSONObject;

/**
 * 支付宝支付：在服务器创建订单，交给支付宝付款，先把 PayResult 交给 listener；
 * 支付成功（9000）后通知服务器确认，再交出更新后的 User。
 */
public class PayActionZFB implements IPayAction {

	private RechargePayListener listener;
	private TradeAction action;
	private String orderId;
	private AlertDialog dialog;

	public PayActionZFB(RechargePayListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean isActive(TradeAction trade) {
		return true;
	}

	@Override
	public String getActionName() {
		return "支付宝支付";
	}

	/**
	 * params[0] 为 TradeAction，其余参数不用
	 */
	@Override
	public void order(Object... params) {
		action = (TradeAction) params[0];
		action.payType = TradeType.PAY_TYPE_ALI;
		dialog = RollProgressDialog.showNetDialog(listener.getActivity(), false, "正在创建支付请求，请稍后");
		RequestUserGetTradeNo request = new RequestUserGetTradeNo();
		request.pricingId = action.getId();
		request.pricingName = action.getName();
		request.payType = action.payType;
		request.orderType = action.getOrderType();
		new BaseAsyncTask(getTradeNoCallBack).execute(request);
	}

	BaseAsyncTask.CallBack getTradeNoCallBack = new BaseAsyncTask.CallBack() {
		@Override
		public void onResult(BaseResponseMessage result) throws Exception {
			dismissDialog();
			if (result == null || result.res_code != 0) {
				ToastShow.ShowLongMessage("服务器访问错误，支付请求取消，请稍后再试", listener.getActivity());
				return;
			}
			orderId = new JSONObject(result.result.toString()).getString("orderId");
			// Each value is put in double quotes and joined with &, e.g.
			// out_trade_no="A1"&subject="VIP"&body="one month"&total_fee="12.00".
			final String orderInfo = "out_trade_no=\"" + orderId + "\"&subject=\"" + action.getName() + "\"&body=\""
					+ action.getDescription() + "\"&total_fee=\"" + action.getPrice() + "\"";
			final Activity activity = listener.getActivity();
			// Created here on the callback's thread but bound to the main looper, so onPayResult
			// runs on the main thread and can show dialogs and toasts.
			final Handler handler = new Handler(Looper.getMainLooper());
			// 支付宝的调用会阻塞，放到后台线程
			new Thread() {
				@Override
				public void run() {
					// pay returns the raw reply text, which PayResult splits into status and
					// result; the true argument is passed straight to the SDK.
					final PayResult payResult = new PayResult(new PayTask(activity).pay(orderInfo, true));
					handler.post(new Runnable() {
						@Override
						public void run() {
							onPayResult(payResult);
						}
					});
				}
			}.start();
		}
	};

	private void onPayResult(PayResult payResult) {
		// The raw result goes to the listener before the status is checked, so the listener hears
		// about cancels and failures too.
		listener.onResult(payResult, "");
		if ("9000".equals(payResult.getResultStatus())) {
			dialog = RollProgressDialog.showNetDialog(listener.getActivity(), false, "正在确认充值结果");
			RequestPayOrderNotifyOk request = new RequestPayOrderNotifyOk();
			request.orderId = orderId;
			request.payType = action.payType;
			// The result part of Alipay's reply is passed on to the server together with the order
			// id.
			request.notifyResult = payResult.getResult();
			new BaseAsyncTask(notifyCallBack).execute(request);
		} else if ("6001".equals(payResult.getResultStatus())) {
			ToastShow.ShowLongMessage("支付已取消", listener.getActivity());
		} else {
			ToastShow.ShowLongMessage("支付失败", listener.getActivity());
		}
	}

	BaseAsyncTask.CallBack notifyCallBack = new BaseAsyncTask.CallBack() {
		@Override
		public void onResult(BaseResponseMessage result) throws Exception {
			dismissDialog();
			if (result == null || result.res_code != 0) {
				ToastShow.ShowLongMessage("支付结果确认失败，请稍后联系客服", listener.getActivity());
				return;
			}
			ResponseNotifyOkVip res = new Gson().fromJson(result.result, ResponseNotifyOkVip.class);
			// The current user is updated and saved before it is reported, so the listener gets
			// the object that BaseApplication holds.
			if (res.user == null) {
				// 金币充值：返回余额
				BaseApplication.user.setCoin(new JSONObject(result.result.toString()).getInt("remainCoin"));
				LoginStatusManager.saveUser(BaseApplication.user);
				res.user = BaseApplication.user;
			}
			listener.onResult(res.user, "");
		}
	};

	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
