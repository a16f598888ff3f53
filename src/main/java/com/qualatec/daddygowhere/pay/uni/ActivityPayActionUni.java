/*
 * Runs one carrier charge for a TradeAction. onCreate asks the server for a trade number,
 * getTradeNoCallBack pads that number and hands it to pay, and PayResultListener routes the SDK
 * outcome. A successful charge leads to onSuccess(), which asks the server to confirm the order
 * and retries through callback until the result is known, then updates the stored user's coins and
 * shows the recharge dialog. The fields action, payCode, tradeNo and dialog are shared by all
 * these steps, so tradeNo must be set before pay runs.
 */
package com.qualatec.daddygowhere.pay.uni;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.qualatec.daddygowhere.base.BaseActivity;
import com.qualatec.daddygowhere.net.BaseAsyncTask;
import com.qualatec.daddygowhere.net.BaseRequestMessage;
import com.qualatec.daddygowhere.net.BaseResponseMessage;
import com.qualatec.daddygowhere.net.RequestPayOrderNotifyOk;
import com.qualatec.daddygowhere.net.RequestUserGetTradeNo;
import com.qualatec.daddygowhere.pay.PayActionUtil;
import com.qualatec.daddygowhere.pay.TradeAction;
import com.qualatec.daddygowhere.ui.dialog.DialogRecharger;
import com.qualatec.daddygowhere.ui.dialog.DialogRemind;
import com.qualatec.daddygowhere.ui.dialog.RollProgressDialog;
import com.qualatec.daddygowhere.util.AddressUtil;
import com.qualatec.daddygowhere.util.LoginStatusManager;
import com.qualatec.dadwheregoing.BaseApplication;
import com.qualatec.dadwheregoing.R;
import com.umengsdk.ToastShow;
import com.unicom.dcLoader.Utils;

import org.json.JSONObject;

public class ActivityPayActionUni extends BaseActivity {
	private TradeAction action;
	private PayCode payCode;
	private Context context;
	/**
	 * Attempt counter for the trade-number request. The first failure drops it to 2 and retries;
	 * the second drops it to 1 and gives up. At most two requests are sent before it resets to 3.
	 */
	private int requestIndex = 3;
	/**
	 * Holds whichever progress dialog is currently shown; onCreate and onSuccess() each replace
	 * it, and dismissDialog closes the one it points to.
	 */
	private AlertDialog dialog;
	private String tradeNo = "";
	private String imei = "";
	private String cpId = "CP_ID_PLACEHOLDER";
	private String cpCode = "CP_CODE_PLACEHOLDER";
	private String AppId = "APP_ID_PLACEHOLDER";
	private String Key = "KEY_PLACEHOLDER";
	private String resultURL = "http://pay.example/unipay/notify";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Expects the extras put by PayActionUni.order: the TradeAction, the matched PayCode and
		// the IMEI read during isActive.
		Bundle mBundle = getIntent().getExtras();
		this.context = this;
		action = (TradeAction) mBundle.getSerializable("action");
		payCode = (PayCode) mBundle.getSerializable("payCode");
		imei = mBundle.getString("imei");
		dialog = RollProgressDialog.showNetDialog(this, "正在创建支付请求，请稍后");
		RequestUserGetTradeNo request = new RequestUserGetTradeNo();
		request.pricingId = action.type.getId();
		request.payType = action.payType;
		SubObject obj = new SubObject();
		obj.imei = imei;
		// serviceid carries payCode.customCode, the same code pay later passes to payOnline.
		obj.serviceid = payCode.customCode;
		obj.ipaddress = AddressUtil.getLocalIpAddress(context);
		obj.macaddress = AddressUtil.getLocalMacAddress(context);
		request.subObject = obj;
		getTradeNoTask = new BaseAsyncTask(getTradeNoCallBack);
		getTradeNoTask.execute(new BaseRequestMessage[] { request });
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private BaseAsyncTask getTradeNoTask;
	BaseAsyncTask.CallBack getTradeNoCallBack = new BaseAsyncTask.CallBack() {
		@Override
		public void onResult(BaseResponseMessage result) {
			dismissDialog();
			// A null response or any nonzero res_code counts as a failure and goes to the retry
			// branch.
			if (result != null && result.res_code == 0) {
				requestIndex = 3;
				JsonObject json = result.result.getAsJsonObject();
				try {
					JSONObject obj = new JSONObject(json.toString());
					// A missing orderId key throws and is only logged, so no payment starts and
					// the activity stays open.
					tradeNo = obj.getString("orderId");
					// 订单号左侧补0至24位
					while (tradeNo.length() < 24) {
						// For example, an orderId of 12345 gets 19 zeros prepended; an id of 24 or
						// more characters is left unchanged.
						tradeNo = "0".concat(tradeNo);
					}
					pay(action, tradeNo);

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				requestIndex--;
				if (requestIndex > 1) {
					// The retry rebuilds the request from the same action and payCode and reuses
					// getTradeNoCallBack, so its result comes back here with the decremented
					// counter.
					RequestUserGetTradeNo request = new RequestUserGetTradeNo();
					request.pricingId = action.type.getId();
					request.pricingName = action.type.getName();
					request.pricingName = "";
					request.payType = action.payType;
					SubObject obj = new SubObject();
					obj.serviceid = payCode.customCode;
					obj.imei = imei;
					obj.ipaddress = AddressUtil.getLocalIpAddress(context);
					obj.macaddress = AddressUtil.getLocalMacAddress(context);
					request.subObject = obj;
					getTradeNoTask = new BaseAsyncTask(getTradeNoCallBack);
					getTradeNoTask.execute(new BaseRequestMessage[] { request });
				} else {
					requestIndex = 3;
					if (dialog != null && dialog.isShowing())
						dialog.dismiss();
					// After the last failed attempt the activity closes and the toast tells the
					// user the request was cancelled.
					finish();
					ToastShow.ShowLongMessage("服务器访问错误，支付请求取消，请稍后再试", ActivityPayActionUni.this);
				}
			}
		}
	};

	private void dismissDialog() {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}

	/**
	 * Starts the SDK charge with payCode.customCode, a fixed "0" argument and the padded trade
	 * number.
	 */
	protected void pay(TradeAction action, String tradeNo) {
		// 调用sdk支付，返回结果在PayResultListener中
		Utils.getInstances().payOnline(this, payCode.customCode, "0", tradeNo, new PayResultListener());
	}

	/**
	 * 支付结果回调
	 */
	public class PayResultListener implements Utils.UnipayPayResultListener {
		@Override
		public void PayResult(String paycode, int flag, int flag2, String error) {
			// Flag 1 starts server confirmation; 2 reports the SDK's error text, 3 reports a
			// cancellation and any other value reports the error text. Every case except 1 closes
			// the activity.
			switch (flag) {
			case 1:
				onSuccess();
				break;
			case 2:
				finish();
				PayActionUtil.payError(tradeNo, error, ActivityPayActionUni.this);
				break;
			case 3:
				finish();
				PayActionUtil.payError(tradeNo, "支付请求被取消", ActivityPayActionUni.this);
				break;
			default:
				PayActionUtil.payError(tradeNo, error, ActivityPayActionUni.this);
				finish();
				break;
			}
		}
	}

	private void onSuccess() {
		// Replaces dialog with a new progress dialog, which callback dismisses once confirmation
		// ends.
		dialog = RollProgressDialog.showNetDialog(context, false, "正在确认充值结果");
		RequestPayOrderNotifyOk request = new RequestPayOrderNotifyOk();
		request.payType = action.payType;
		request.orderId = tradeNo;
		request.notifyResult = "";
		BaseAsyncTask task = new BaseAsyncTask(callback);
		task.execute(new BaseRequestMessage[] { request });
		// paySuccess is reported as soon as the confirmation request is queued, without waiting
		// for the server's answer.
		PayActionUtil.paySuccess(tradeNo, this);
	}

	/**
	 * Reached when the server answers -2: shows a charge-failed toast and closes.
	 */
	private void onFaild() {
		ToastShow.ShowLongMessage("扣费失败，充值不成功", context);
		finish();
	}

	/**
	 * The activity stays open until the user presses OK on the wallet reminder.
	 */
	private void onUnNotify() {
		DialogRemind.Show(this, R.string.wallet_warn_text, new DialogRemind.OnDialogClickListener() {

			@Override
			public void onOkClick() {
				finish();
			}
		});
	}

	private void onSuccess(int coin, int beforeCoin) {
		BaseApplication.user.setCoin(coin);
		if (action.type.getPrice().equals("0.10") || action.getPrice().equals("0.1")
				|| action.getPrice().equals("0.01")) {
			BaseApplication.user.setNovicePackUsed(true);
		}
		LoginStatusManager.saveUser(BaseApplication.user);
		// The credited amount is coin minus beforeCoin. The flag is true only when that amount is
		// exactly twice the pack's coins, for example 400 credited for a 200-coin pack.
		DialogRecharger.Show(this, coin - beforeCoin, coin - beforeCoin == (action.type.getCoin() * 2) ? true : false,
				new DialogRecharger.OnDialogClickListener() {
					@Override
					public void onOkClick() {
						finish();
					}
				});
	}

	BaseAsyncTask.CallBack callback = new BaseAsyncTask.CallBack() {
		// Separate from the outer requestIndex. Confirmation gets a first attempt plus retries at
		// 4, 3, 2 and 1, so at most five requests are sent before giving up.
		private int requestIndex = 5;

		@Override
		public void onResult(BaseResponseMessage respones) {
			// The defaults assume the pack's coins were added to the locally stored balance. They
			// are overwritten by remainCoin and beforeCoin when the response has them, and a parse
			// error keeps whatever was already set.
			int beforeCoin = BaseApplication.user.getCoin();
			int coin = BaseApplication.user.getCoin() + action.type.getCoin();
			if (respones != null && respones.res_code == 0) {
				dismissDialog();
				try {
					coin = new JSONObject(respones.result.toString()).getInt("remainCoin");
					beforeCoin = new JSONObject(respones.result.toString()).getInt("beforeCoin");
				} catch (Exception e) {
				}
				onSuccess(coin, beforeCoin);
			} else {
				// res_code -2 is handled as a failed charge, and 2 triggers a delayed retry. Any
				// other code, or a null response, goes to onUnNotify.
				if (respones != null && respones.res_code == -2) {
					dismissDialog();
					onFaild();
				} else {
					if (respones != null && respones.res_code == 2) {
						requestIndex--;
						if (requestIndex >= 1) {
							// Waits five seconds on a new thread before resending the same
							// confirmation request. It reuses callback, so the shared counter
							// keeps counting down across retries.
							new Thread() {
								@Override
								public void run() {
									try {
										sleep(5000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									RequestPayOrderNotifyOk request = new RequestPayOrderNotifyOk();
									request.payType = action.payType;
									request.orderId = tradeNo;
									request.notifyResult = "";
									BaseAsyncTask task = new BaseAsyncTask(callback);
									task.execute(new BaseRequestMessage[] { request });
								}
							}.start();

						} else {

							// With the retries used up, the dialog is closed and the user sees the
							// wallet reminder.
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							onUnNotify();
						}
					} else {
						dismissDialog();
						onUnNotify();
					}
				}
			}
		}
	};
}
