/*
 * Pays for a TradeAction through China Mobile MM phone billing in three steps. First it asks the
 * server for an order id, then it lets the MM SDK charge the phone with the billing code found by
 * the item's price, and last it tells the server the trade went through. Each step runs only after
 * the one before succeeds, and a failure at any step shows a toast and reports the payment as
 * unpaid. The action, billing code and progress dialog are kept in fields between these
 * asynchronous steps, so a second order call before the first ends overwrites them.
 */
package com.qualatec.daddygowhere.pay.mm;

import android.app.AlertDialog;
import android.content.Context;

import com.google.gson.Gson;
import com.qualatec.daddygowhere.net.BaseAsyncTask;
import com.qualatec.daddygowhere.net.BaseResponseMessage;
import com.qualatec.daddygowhere.net.DeviceIdUtil;
import com.qualatec.daddygowhere.net.RequestPayOrderNotifyOk;
import com.qualatec.daddygowhere.net.RequestUserGetTradeNo;
import com.qualatec.daddygowhere.net.ResponseNotifyOkVip;
import com.qualatec.daddygowhere.pay.IPayAction;
import com.qualatec.daddygowhere.pay.RechargePayListener;
import com.qualatec.daddygowhere.pay.TradeAction;
import com.qualatec.daddygowhere.pay.TradeType;
import com.qualatec.daddygowhere.pay.heg.PayCode;
import com.qualatec.daddygowhere.ui.dialog.RollProgressDialog;
import com.qualatec.daddygowhere.util.LoginStatusManager;
import com.qualatec.dadwheregoing.BaseApplication;
import com.umengsdk.ToastShow;

import org.json.JSONObject;

import java.util.HashMap;

import mm.purchasesdk.Purchase;

/**
 * 移动MM话费支付：先在服务器创建订单，再用MM计费代码扣费，扣费成功后通知服务器确认。
 * 结果交给 listener：成功时为 User，未支付时订单号为 "-1"。
 */
public class PayActionMM implements IPayAction {

	// 计费代码，按价格查找
	private static PayCode codes[] = { new PayCode("MM_PAYCODE_PLACEHOLDER_1", "12.00") };

	/**
	 * Filled once from codes when the class loads. The key is the price text, so a lookup needs
	 * the exact same string: "12.00" finds the code but "12" does not.
	 */
	private static HashMap<String, String> payCodeMap = new HashMap<String, String>();

	static {
		for (PayCode code : codes) {
			payCodeMap.put(code.getPrice(), code.getCode());
		}
	}

	private Context context;
	private RechargePayListener listener;
	private TradeAction action;
	private String payCode;
	private AlertDialog dialog;

	/**
	 * 初始化MM计费
	 */
	public PayActionMM(Context context) {
		this.context = context;
		Purchase.getInstance().init(context);
	}

	public PayActionMM(RechargePayListener listener) {
		// Goes through the other constructor, so MM billing is set up with the listener's
		// activity. An instance built without a listener shows toasts but reports no result.
		this(listener.getActivity());
		this.listener = listener;
	}

	/**
	 * 移动卡（46000、46002号段）才能用MM支付
	 */
	public static boolean isActive() {
		// Element 0 of the pair is the IMSI. When the IMSI is null, e.g. with no SIM or no access
		// to the phone, this returns false.
		String imsi = DeviceIdUtil.getIMSI_IMEI(BaseApplication.context)[0];
		return imsi != null && (imsi.startsWith("46000") || imsi.startsWith("46002"));
	}

	@Override
	public boolean isActive(TradeAction trade) {
		return isActive() && payCodeMap.get(trade.getPrice()) != null;
	}

	@Override
	public String getActionName() {
		return "移动话费支付";
	}

	/**
	 * params[0] 为 TradeAction，其余参数不用
	 */
	@Override
	public void order(Object... params) {
		action = (TradeAction) params[0];
		action.payType = TradeType.PAY_TYPE_MM;
		payCode = payCodeMap.get(action.getPrice());
		if (payCode == null) {
			ToastShow.ShowLongMessage("该商品不支持话费支付", context);
			onUnpaid();
			return;
		}
		dialog = RollProgressDialog.showNetDialog(context, false, "正在创建支付请求，请稍后");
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
				ToastShow.ShowLongMessage("服务器访问错误，支付请求取消，请稍后再试", context);
				onUnpaid();
				return;
			}
			String orderId = new JSONObject(result.result.toString()).getString("orderId");
			Purchase.getInstance().order(context, payCode, orderId, new Purchase.OnPurchaseListener() {
				@Override
				public void onBillingFinish(int code, String tradeId) {
					// ORDER_OK and AUTH_OK both count as paid. BILL_CANCEL_FAIL gives the cancel
					// message and any other code gives the failure message; both are reported as
					// unpaid.
					if (code == PurchaseConstant.ORDER_OK || code == PurchaseConstant.AUTH_OK) {
						notifyServer(tradeId);
					} else {
						ToastShow.ShowLongMessage(code == PurchaseConstant.BILL_CANCEL_FAIL ? "支付已取消" : "支付失败", context);
						onUnpaid();
					}
				}
			});
		}
	};

	/**
	 * The id passed in is the trade id from the MM SDK. It goes to the server as the order id and
	 * to the listener on success.
	 */
	private void notifyServer(final String orderId) {
		dialog = RollProgressDialog.showNetDialog(context, false, "正在确认充值结果");
		RequestPayOrderNotifyOk request = new RequestPayOrderNotifyOk();
		request.orderId = orderId;
		request.payType = action.payType;
		new BaseAsyncTask(new BaseAsyncTask.CallBack() {
			@Override
			public void onResult(BaseResponseMessage result) throws Exception {
				dismissDialog();
				if (result == null || result.res_code != 0) {
					ToastShow.ShowLongMessage("支付结果确认失败，请稍后联系客服", context);
					onUnpaid();
					return;
				}
				ResponseNotifyOkVip res = new Gson().fromJson(result.result, ResponseNotifyOkVip.class);
				// The current user is updated and saved before it is reported, so the listener
				// gets the same object that BaseApplication holds.
				if (res.user == null) {
					// 金币充值：返回余额
					BaseApplication.user.setCoin(new JSONObject(result.result.toString()).getInt("remainCoin"));
					LoginStatusManager.saveUser(BaseApplication.user);
					res.user = BaseApplication.user;
				}
				if (listener != null) {
					listener.onResult(res.user, orderId);
				}
			}
		}).execute(request);
	}

	/**
	 * "-1" with a null user is the single signal for every failed or cancelled step.
	 */
	private void onUnpaid() {
		if (listener != null) {
			listener.onResult(null, "-1");
		}
	}

	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
