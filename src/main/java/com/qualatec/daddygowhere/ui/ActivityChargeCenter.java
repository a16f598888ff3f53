/*
 * Shows the VIP plans a logged-in user can buy, lets them pick a plan and a payment channel,
 * starts the payment, and then confirms the new membership with the server. On creation it reads
 * the user from BaseApplication, then fetches a description text and the pricing response, whose
 * Alipay and WeChat plan lists feed a single list adapter. The chosen plan is kept in the account
 * field, which the list rows, the confirm action and the payment listener all share. A WeChat
 * result arrives through onNewIntent. On success the order is polled with RequestPayOrderWxNotify
 * until the server gives a final code, and a returned user is saved before a finish screen opens.
 */
package com.qualatec.daddygowhere.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.qualatec.daddygowhere.base.BaseActivity;
import com.qualatec.daddygowhere.net.BaseAsyncTask;
import com.qualatec.daddygowhere.net.BaseRequestMessage;
import com.qualatec.daddygowhere.net.BaseResponseMessage;
import com.qualatec.daddygowhere.net.RequestPayOrderWxNotify;
import com.qualatec.daddygowhere.net.RequestUserBroadcast;
import com.qualatec.daddygowhere.net.RequestVipPricingPoint;
import com.qualatec.daddygowhere.net.ResponseNotifyOkVip;
import com.qualatec.daddygowhere.net.ResponseVipPricingPoint;
import com.qualatec.daddygowhere.pay.RechargePayListener;
import com.qualatec.daddygowhere.pay.TradeAction;
import com.qualatec.daddygowhere.pay.TradeType;
import com.qualatec.daddygowhere.pay.wx.PayActionWX;
import com.qualatec.daddygowhere.pay.zfb.PayActionZFB;
import com.qualatec.daddygowhere.ui.dialog.DialogRemind;
import com.qualatec.daddygowhere.ui.dialog.RollProgressDialog;
import com.qualatec.daddygowhere.ui.view.FillFitListView;
import com.qualatec.daddygowhere.ui.vip.finish.ActivityVipchargeFinishV2;
import com.qualatec.daddygowhere.util.LoginStatusManager;
import com.qualatec.daddygowhere.vo.BroadCast;
import com.qualatec.daddygowhere.vo.User;
import com.qualatec.daddygowhere.vo.VIPAccount;
import com.qualatec.dadwheregoing.BaseApplication;
import com.qualatec.dadwheregoing.R;
import com.umengsdk.ToastShow;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ActivityChargeCenter extends BaseActivity {

	private LinearLayout ll_charge, ll_wxpay, ll_alpay;
	private CheckBox cb_alpay, cb_wxpay;
	private TextView tv_price;
	private Button bt_confim;
	/**
	 * Parsed pricing response, set once pricing has loaded; the payment checkbox listeners read
	 * its alipay and wxpay lists.
	 */
	private ResponseVipPricingPoint res;

	FillFitListView lv;
	ScrollView sv;
	TextView tv_vip_description;
	private User user;
	private int month = 0;
	/**
	 * Rows shown by the adapter. After loading, the payment checkboxes replace this reference with
	 * res.alipay or res.wxpay, and their listeners compare references against those lists.
	 */
	List<VIPAccount> accounts = new ArrayList<VIPAccount>();
	private DisplayImageOptions privates_options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	/**
	 * Currently selected plan, written by the row checkboxes and the pricing load, and read by
	 * onConfim and the payment listener.
	 */
	VIPAccount account;
	/**
	 * Set by onWxSuccess from the payment intent and reused unchanged by every sync retry.
	 */
	String tradeNo;
	String prepayId;
	/**
	 * Progress dialog shown while the membership sync runs; each final branch of callBack
	 * dismisses it.
	 */
	AlertDialog dialog;
	/**
	 * Renders accounts with one checkbox per row. Checking a row makes it the selected plan and
	 * redraws the list so every other row unchecks, which gives single choice.
	 */
	BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return accounts.size();
		}

		@Override
		public Object getItem(int position) {
			return accounts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			if (convertView == null) {
				convertView = View.inflate(ActivityChargeCenter.this, R.layout.chagecenter_item, null);
				vh = new ViewHolder(convertView);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.refresh(position);

			return convertView;
		}

		class ViewHolder {
			TextView tv_name;
			TextView tv_price_n;
			TextView tv_price_s;
			TextView tv_description;
			ImageView iv_icon;
			CheckBox cb;
			/**
			 * Index of the row this holder currently shows; the checkbox listener reads it to know
			 * which plan was picked.
			 */
			private int position;

			ViewHolder(View v) {
				cb = (CheckBox) v.findViewById(R.id.cb);
				tv_name = (TextView) v.findViewById(R.id.tv_name);
				tv_price_n = (TextView) v.findViewById(R.id.tv_price_n);
				tv_description = (TextView) v.findViewById(R.id.tv_description);
				iv_icon = (ImageView) v.findViewById(R.id.iv_icon);
				tv_price_s = (TextView) v.findViewById(R.id.tv_price_s);
				cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

						if (isChecked) {
							account = accounts.get(position);
							adapter.notifyDataSetChanged();
							// The price is divided by 100 for display, so an initialPrice of 1990
							// shows as 19.9元.
							tv_price.setText(account.initialPrice / 100f + "元");
						}

					}
				});
			}

			public void refresh(int position) {
				// Set before setChecked below, which can fire the listener, so a change selects
				// the plan at this position and not the row's previous one.
				this.position = position;
				// A row is checked only when its pricingId equals that of the selected plan.
				if (account != null && accounts.get(position).pricingId.equals(account.pricingId)) {
					cb.setChecked(true);
				} else {
					cb.setChecked(false);
				}
				VIPAccount account = accounts.get(position);

				// Welfare types 1, 2 and 3 get a gift icon for users whose isVip is not 1 and a
				// renew icon for users whose isVip is 1; other types clear the icon.
				if (user.getIsVip() != 1 && (account.welfareType.equals("1") || account.welfareType.equals("2") || account.welfareType.equals("3"))) {
					iv_icon.setImageResource(R.drawable.vip_gift);
				} else if (user.getIsVip() == 1 && (account.welfareType.equals("1") || account.welfareType.equals("2") || account.welfareType.equals("3"))) {
					iv_icon.setImageResource(R.drawable.vip_renew);
				} else {
					iv_icon.setImageBitmap(null);
				}

				tv_name.setText(account.pricingName);
				tv_price_n.setText("(¥" + account.initialPrice / 100f + ")");
				// Type 1 shows the gift bag name and type 2 the presentation name, both as HTML.
				if (account.welfareType.equals("1")) {
					tv_description.setText(Html.fromHtml(account.giftBagName));
					tv_description.setVisibility(View.VISIBLE);

					tv_price_s.setText("");
					tv_price_s.setVisibility(View.GONE);
				} else if (account.welfareType.equals("2")) {
					tv_description.setText(Html.fromHtml(account.presentationName));
					tv_description.setVisibility(View.VISIBLE);
					tv_price_s.setText("");
					tv_price_s.setVisibility(View.GONE);
				} else if (account.welfareType.equals("3")) {
					tv_description.setText("");
					// INVISIBLE keeps the description's space in the row, unlike GONE used for the
					// price line.
					tv_description.setVisibility(View.INVISIBLE);
					tv_price_s.setText("");
				} else {
					tv_price_n.setText("(¥" + account.initialPrice / 100f + ")");
					tv_price_s.setText("");
					tv_price_s.setVisibility(View.GONE);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vipchargecenter);
		initDate();
		initView();
	}

	private void initDate() {

		user = BaseApplication.user;
	}

	private void initView() {
		// Without a user the login screen is opened and none of the views below are wired up or
		// loaded.
		if (user == null) {
			ToastShow.ShowLongMessage("开通会员前请先登录", this);
			startActivity(new Intent(this, ActivityLoginNew.class));
		} else {
			cb_alpay = (CheckBox) findViewById(R.id.cb_zfb);
			cb_wxpay = (CheckBox) findViewById(R.id.cb_wx);
			cb_alpay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					// Checking one channel swaps the list to that channel's plans and unchecks the
					// other box.
					if (isChecked) {
						accounts = res.alipay;
						adapter.notifyDataSetChanged();
						cb_wxpay.setChecked(false);
					} else {
						// When the other box is checked, its listener has already swapped
						// accounts, so this branch does nothing; a direct tap that unchecks the
						// box of the list on screen is undone, so one channel stays selected.
						if (accounts == res.alipay) {
							cb_alpay.setChecked(true);
						}
					}
				}
			});
			cb_wxpay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						accounts = res.wxpay;
						adapter.notifyDataSetChanged();
						cb_alpay.setChecked(false);
					} else {
						if (accounts == res.wxpay) {
							cb_wxpay.setChecked(true);
						}
					}
				}
			});
			findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});

			ll_charge = (LinearLayout) findViewById(R.id.ll_charge);
			ll_wxpay = (LinearLayout) findViewById(R.id.ll_wxpay);
			ll_alpay = (LinearLayout) findViewById(R.id.ll_alpay);
			tv_price = (TextView) findViewById(R.id.tv_price);
			bt_confim = (Button) findViewById(R.id.bt_confim);
			lv = (FillFitListView) findViewById(R.id.fflv_types);
			lv.setAdapter(adapter);
			sv = (ScrollView) findViewById(R.id.sv_root);
			tv_vip_description = (TextView) findViewById(R.id.tv_vip_description);
			tv_vip_description.setFocusable(true);
			tv_vip_description.setFocusableInTouchMode(true);
			tv_vip_description.requestFocus();
			getVipChargeBroadcast();
			getVipPricingPoints();
		}
	}

	/**
	 * 获取VIP部分的各项优惠信息以及描述
	 */
	private void getVipChargeBroadcast() {
		RequestUserBroadcast request = new RequestUserBroadcast();
		BaseAsyncTask broadCastTask = new BaseAsyncTask(new BaseAsyncTask.CallBack2() {
			@Override
			public void onResult(BaseResponseMessage response) throws Exception {
				// Any non-zero code leaves the description unchanged.
				if (response.res_code == 0) {
					Type type = new TypeToken<ArrayList<BroadCast>>() {
					}.getType();

					ArrayList<BroadCast> broadCasts = new Gson().fromJson(response.result, type);

					StringBuffer desc = new StringBuffer();
					for (BroadCast b : broadCasts) {
						desc.append(b.content + "<br/>");
					}
					// Strips the trailing separator, so contents A and B become "A<br/>B<br/>" and
					// then "A<br/>B".
					desc.delete(desc.lastIndexOf("<br/>"), desc.length());
					tv_vip_description.setText(Html.fromHtml(desc.toString()));
				}
			}

			@Override
			public void onError(Exception e) {
				e.printStackTrace();
			}
		});
		broadCastTask.execute(request);
	}

	/**
	 * Builds the order from the selected plan, passing the price in yuan as a string, such as
	 * "19.9" for 1990, and hands it to the checked channel with listener as its callback.
	 */
	public void onConfim(View view) {
		TradeAction action = new TradeAction();
		action.setOrderType(2);
		action.setDescription(account.pricingName);
		action.setId(account.pricingId);
		action.setName(account.pricingName);
		action.setPrice(account.initialPrice / 100f + "");
		// If neither channel box is checked, no order is placed.
		if (cb_wxpay.isChecked()) {
			action.payType = TradeType.PAY_TYPE_WX;
			PayActionWX payActionWX = new PayActionWX(listener);
			payActionWX.order(action);
		} else if (cb_alpay.isChecked()) {
			action.payType = TradeType.PAY_TYPE_ALI;
			PayActionZFB payActionZFB = new PayActionZFB(listener);
			payActionZFB.order(action);
		}
	}

	/*
	 * 获取会员的计费信息
	 */
	private void getVipPricingPoints() {
		RequestVipPricingPoint request = new RequestVipPricingPoint();
		BaseAsyncTask vipPricingPointTask = new BaseAsyncTask(new BaseAsyncTask.CallBack2() {
			@Override
			public void onResult(BaseResponseMessage response) throws Exception {
				if (response.res_code != 0) {
					throw new Exception("获取计费信息失败");
				}
				res = new Gson().fromJson(response.result, ResponseVipPricingPoint.class);
				accounts.clear();
				// A defaultPayType of 2 selects Alipay and any other value WeChat. Checking the
				// box fires its listener, which points accounts at the response's own list.
				if (res.defaultPayType == 2) {// 默认支付宝支付
					accounts.addAll(res.alipay);
					cb_alpay.setChecked(true);
				} else {// 默认微信支付
					accounts.addAll(res.wxpay);
					cb_wxpay.setChecked(true);
				}
				ll_charge.setVisibility(View.VISIBLE);
				bt_confim.setVisibility(View.VISIBLE);
				// A channel whose list is absent in the response has its row hidden.
				if (res.alipay == null) {
					ll_alpay.setVisibility(View.GONE);
				}
				if (res.wxpay == null) {
					ll_wxpay.setVisibility(View.GONE);
				}
				// Preselects the second plan of the list.
				account = accounts.get(1);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onError(Exception e) {
				ToastShow.ShowLongMessage("获取计费信息失败", ActivityChargeCenter.this);
			}
		});
		vipPricingPointTask.execute(request);
	}

	/************************************************* 支付处理结果 *************************************************/
	/**
	 * 支付成功与否的结果均会到此处，区别于需后台验证
	 */
	RechargePayListener listener = new RechargePayListener() {
		// Only a User result is handled: it replaces the global user, is persisted, and opens a
		// finish screen. The path argument is not used.
		@Override
		public void onResult(Object result, String path) {
			if (result instanceof User) {
				User user = (User) result;
				BaseApplication.user = user;
				LoginStatusManager.saveUser(BaseApplication.user);
				// Welfare type 1 opens the finish screen with the chosen plan as the "vipAccount"
				// extra; other types open the second finish screen without extras.
				if (account.welfareType.equals("1")) {
					Intent intent = new Intent(ActivityChargeCenter.this, ActivityVipChargeFinish.class);
					intent.putExtra("vipAccount", account);
					startActivity(intent);
				} else {
					Intent intent = new Intent(ActivityChargeCenter.this, ActivityVipchargeFinishV2.class);
					startActivity(intent);
				}
			}
		}

		@Override
		public Activity getActivity() {
			return ActivityChargeCenter.this;
		}
	};

	/**
	 * 结果封装，回调
	 * 
	 * @see BaseAsyncTask
	 */
	final BaseAsyncTask.CallBack callBack = new BaseAsyncTask.CallBack() {
		// Retry budget for code 2, kept in the callback and never reset, so it spans every sync
		// this activity instance makes. Starting at 5, replies of code 2 lower it to 4, 3, 2 and 1
		// with a retry each time, and the fifth such reply takes it to 0 and gives up, so at most
		// five requests are sent.
		private int requestIndex = 5;

		@Override
		public void onResult(BaseResponseMessage response) {
			// Code 0 means the membership was confirmed, -2 gives the failure reminder, 2 means
			// retry, and anything else, including a null response, gives the unconfirmed reminder.
			if (response != null && response.res_code == 0) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				onVipSuccess(response);
			} else {
				if (response != null && response.res_code == -2) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					onFaild();
				} else if (response != null && response.res_code == 2) {
					requestIndex--;
					if (requestIndex >= 1) {
						// Waits two seconds off the main thread before resending the same order
						// and transaction ids through this same callback.
						new Thread() {
							@Override
							public void run() {
								try {
									Thread.sleep(2000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								RequestPayOrderWxNotify request = new RequestPayOrderWxNotify();
								request.transactionId = prepayId;
								request.orderId = tradeNo;
								new BaseAsyncTask(callBack).execute(request);
							}
						}.start();
					} else {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						onUnNotify();
					}
				} else {
					onUnNotify();
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			}
		}
	};

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		int type = intent.getIntExtra("type", 0);
		// Only intents carrying type 5 are treated as WeChat payment results; a missing errCode
		// defaults to 100 and falls through with no action.
		if (type == 5) {
			int errorCode = intent.getIntExtra("errCode", 100);
			switch (errorCode) {
			case 0:
				ToastShow.ShowLongMessage("支付成功", ActivityChargeCenter.this);
				// Only a success code starts the server sync; the other codes just show a toast.
				onWxSuccess(intent);
				break;
			case -3:
				ToastShow.ShowLongMessage("支付失败", ActivityChargeCenter.this);
				break;
			case -2:
				ToastShow.ShowLongMessage("用户取消支付", ActivityChargeCenter.this);
				break;
			case -5:
				ToastShow.ShowLongMessage("不支持的操作", ActivityChargeCenter.this);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 微信支付成功的回调
	 * 
	 * @param intent
	 */
	private void onWxSuccess(Intent intent) {
		tradeNo = intent.getStringExtra("tradeNo");
		prepayId = intent.getStringExtra("prepayId");
		dialog = RollProgressDialog.showNetDialog(ActivityChargeCenter.this, false, "正在同步会员订购状态");
		RequestPayOrderWxNotify request = new RequestPayOrderWxNotify();
		request.transactionId = prepayId;
		request.orderId = tradeNo;
		new BaseAsyncTask(callBack).execute(request);
	}

	private void notifiWXOk() {

	}

	/**
	 * 同步失败的回调
	 */
	private void onFaild() {
		DialogRemind.Show(ActivityChargeCenter.this, "VIP状态同步失败，请稍后联系客服进行查验。", null);
	}

	/**
	 * 同步成功的回调
	 * 
	 * @param response
	 */
	private void onVipSuccess(BaseResponseMessage response) {
		try {
			// A parse failure shows the sync-failed reminder, and no finish screen opens.
			ResponseNotifyOkVip res = new Gson().fromJson(response.result, ResponseNotifyOkVip.class);
			// The user parsed from the sync reply goes through the same listener as a direct
			// payment result.
			listener.onResult(res.user, "");
		} catch (Exception e) {
			e.printStackTrace();
			onUnNotify();
		}

	}

	/**
	 * 同步未完成或服务端无有效结果的回调
	 */
	protected void onUnNotify() {
		// Shows the same reminder text as onFaild.
		DialogRemind.Show(ActivityChargeCenter.this, "VIP状态同步失败，请稍后联系客服进行查验。", null);
	}
}
