/*
 * Sells VIP membership by the month. A tapped tile picks a trade type and a month count, then a
 * wallet dialog takes payment using the shared listener. A payment result comes back through
 * onNewIntent. On success the trade number and prepay id are stored and a notify request goes to
 * the server. The callBack handles the server's reply and retries while it reports a pending code.
 * It finally passes the returned user to the listener, which saves it and shows the success
 * dialog.
 */
package com.qualatec.daddygowhere.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.qualatec.daddygowhere.base.BaseActivity;
import com.qualatec.daddygowhere.base.EventKeyStorage;
import com.qualatec.daddygowhere.net.BaseAsyncTask;
import com.qualatec.daddygowhere.net.BaseRequestMessage;
import com.qualatec.daddygowhere.net.BaseResponseMessage;
import com.qualatec.daddygowhere.net.RequestActivityGet;
import com.qualatec.daddygowhere.net.RequestPayOrderWxNotify;
import com.qualatec.daddygowhere.net.ResponseActivityGet;
import com.qualatec.daddygowhere.net.ResponseNotifyOkVip;
import com.qualatec.daddygowhere.pay.RechargePayListener;
import com.qualatec.daddygowhere.pay.TradeAction;
import com.qualatec.daddygowhere.pay.TradeIdType;
import com.qualatec.daddygowhere.ui.dialog.DialogRemind;
import com.qualatec.daddygowhere.ui.dialog.DialogVipActivity;
import com.qualatec.daddygowhere.ui.dialog.DialogWalletInfo;
import com.qualatec.daddygowhere.ui.dialog.RollProgressDialog;
import com.qualatec.daddygowhere.util.LoginStatusManager;
import com.qualatec.daddygowhere.util.UmengUtil;
import com.qualatec.daddygowhere.vo.User;
import com.qualatec.dadwheregoing.BaseApplication;
import com.qualatec.dadwheregoing.R;
import com.umengsdk.ToastShow;

public class ActivityVipChargeOLD extends BaseActivity {
	/**
	 * Month count shown in the success message. onClick sets it before the payment dialog opens,
	 * so it reflects the last tile tapped.
	 */
	private int month = 0;
	TradeAction action = new TradeAction();
	/**
	 * Progress dialog shown while the notify runs; every callBack branch that stops retrying
	 * dismisses it first.
	 */
	AlertDialog dialog;
	/**
	 * Copied from the success intent in onWxSuccess and resent unchanged on every notify retry,
	 * together with tradeNo.
	 */
	String prepayId;
	String tradeNo;
	/**
	 * Receives a User either from the wallet dialog or from onVipSuccess; any other result type is
	 * ignored. It stores the user globally and persists it, then shows the success dialog. When
	 * isVipFirstOpen is 1, it first fetches activity data to show in that dialog.
	 */
	RechargePayListener listener = new RechargePayListener() {
		@Override
		public void onResult(Object result, String msg) {
			if (result instanceof User) {
				User user = (User) result;
				BaseApplication.user = user;
				LoginStatusManager.saveUser(BaseApplication.user);
				if (user.getIsVipFirstOpen() == 1) {// 新开通VIP
					RequestActivityGet request = new RequestActivityGet();
					RollProgressDialog.showNetDialog(ActivityVipChargeOLD.this, false);
					new BaseAsyncTask(new BaseAsyncTask.CallBack() {
						@Override
						public void onResult(BaseResponseMessage response) {
							RollProgressDialog.dismissNetDialog(ActivityVipChargeOLD.this);
							// A failed or missing reply shows no dialog, and parse errors below
							// are swallowed too, so the user sees only the spinner close.
							if(response == null || response.res_code != 0) {
								return;
							}
							
							try {
								ResponseActivityGet res = new Gson().fromJson(response.result.toString(), ResponseActivityGet.class);
								DialogVipActivity.showDialog(ActivityVipChargeOLD.this, res, "您已成功开通爸爸去哪儿亲子宝典VIP" + month + "个月", null);
							} catch (Exception e) {
							}
						}
					}).execute(request);
				} else {
					DialogVipActivity.showDialog(ActivityVipChargeOLD.this, null, "您已成功开通爸爸去哪儿亲子宝典VIP" + month + "个月", new DialogVipActivity.OnConfimListener() {
						public void onCancel() {
						}
						public void onConfim() {
						}
					});
				}
			}
		}

		@Override
		public Activity getActivity() {
			return ActivityVipChargeOLD.this;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vipcharge);
		// On the mm channel the 6- and 12-month tiles are hidden but, being INVISIBLE, still take
		// up layout space.
		if(BaseApplication.UMENG_CHANNEL.equals("mm")) {
			findViewById(R.id.iv_vipm3).setVisibility(View.INVISIBLE);
			findViewById(R.id.iv_vipm4).setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		int type = intent.getIntExtra("type", 0);
		// Only intents tagged type 5 carry payment results for this screen; all others are
		// ignored.
		if(type != 5) {
			return;
		}
		
		// A missing code defaults to 100, which matches no case, so nothing is shown.
		int errCode = intent.getIntExtra("errCode", 100);
		switch (errCode) {
		case 0: 
			ToastShow.ShowLongMessage("支付成功", this);
			onWxSuccess(intent);
			break;
			
		case -5:
			ToastShow.ShowLongMessage("不支持的操作", this);
			break;
			
		case -2:
			ToastShow.ShowLongMessage("用户取消支付", this);
			break;
			
		case -3:
			ToastShow.ShowLongMessage("支付失败", this);
			break;
		}
	}

	private void onWxSuccess(Intent intent) {
		tradeNo = intent.getStringExtra("tradeNo");
		prepayId = intent.getStringExtra("prepayId");
		dialog = RollProgressDialog.showNetDialog(this, false, "正在同步会员订购状态");
		notifiWXOk();
	}

	private void notifiWXOk() {
		RequestPayOrderWxNotify request = new RequestPayOrderWxNotify();
		request.transactionId = prepayId;
		request.orderId = tradeNo;
		new BaseAsyncTask(callBack).execute(request);
	}

	public void onClick(View v) {
		// The login check runs before the switch, so even the back tile sends a logged-out user to
		// login.
		if(BaseApplication.user == null) {
			ToastShow.ShowLongMessage("您还未登录，请先登录", this);
			startActivity(new Intent(this, ActivityLoginNew.class));
			return;
		}
		
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			return;
		case R.id.iv_vipm1:
			UmengUtil.onEvent(this, EventKeyStorage.EVENT_VIPM1);
			action.type = TradeIdType.Type_V1200;
			month = 1;
			break;
		case R.id.iv_vipm2:
			UmengUtil.onEvent(this, EventKeyStorage.EVENT_VIPM3);
			action.type = TradeIdType.Type_V3000;
			month = 3;
			break;
		case R.id.iv_vipm3:
			UmengUtil.onEvent(this, EventKeyStorage.EVENT_VIPM6);
			action.type = TradeIdType.Type_V5000;
			month = 6;
			break;
		case R.id.iv_vipm4:
			UmengUtil.onEvent(this, EventKeyStorage.EVENT_VIPM12);
			action.type = TradeIdType.Type_V8800;
			month = 12;
			break;
		}

		DialogWalletInfo.Show(this, action, listener);
	}

	
	@Override
	public void onBackPressed() {
		if(BaseApplication.user != null && BaseApplication.user.getIsVip() == 1) {
			// -1 equals Activity.RESULT_OK, telling the caller the user now holds VIP.
			setResult(-1);
		}
		
		super.onBackPressed();
	}

	private void onFaild() {
		DialogRemind.Show(this, "VIP状态同步失败，请稍后联系客服进行查验。", null);
	}
	
	/**
	 * 通知服务器成功
	 */
	private void onVipSuccess(BaseResponseMessage message) {
		try {
			// A parse failure shows the sync-failed reminder, and no success dialog appears.
			ResponseNotifyOkVip res = new Gson().fromJson(message.result, ResponseNotifyOkVip.class);
			listener.onResult(res.user, "");
		} catch (Exception e) {
			e.printStackTrace();
			onUnNotify();
		}
	}

	protected void onUnNotify() {
		DialogRemind.Show(this, "VIP状态同步失败，请稍后联系客服进行查验。", null);
	}
	
	final BaseAsyncTask.CallBack callBack = new BaseAsyncTask.CallBack() {
		// Retry budget that drops on each code-2 reply. For example, five code-2 replies in a row
		// take it through 4, 3, 2, 1 and 0, so four retries are sent and the fifth reply ends in
		// onUnNotify. It lives in this shared callback and is not reset between payments.
		private int requestIndex = 5;
		@Override
		public void onResult(BaseResponseMessage message) {
			int old = BaseApplication.user.getCoin();
			int back = BaseApplication.user.getCoin() + action.type.getCoin();
			
			 if (message != null && message.res_code == 0) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					// Only order type 2 reaches onVipSuccess; other types just close the spinner.
					if (action.type.getOrderType() == 2) {
						onVipSuccess(message);
					}
					return;
				 }
			  else if(message != null && message.res_code == -2) {
				  if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				  onFaild();
				  return;
			 }
			  else if(message != null && message.res_code == 2) {
				 requestIndex -- ;
				 if(requestIndex < 1) {
					 if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					 onUnNotify();
					 return;
				 }

				 // retry the notify after a short delay
				 new Thread() {
					 @Override
					 public void run() {
						 super.run();
						 try {
							sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
							notifiWXOk();
					 }
				 }.start();
				 return;
				 
			 }
			 
			 // A null reply or any code other than 0, -2 and 2 ends here as a sync failure.
			 if (dialog != null && dialog.isShowing()) {
				 dialog.dismiss();
			 }
			 onUnNotify();
		}
	};
}
