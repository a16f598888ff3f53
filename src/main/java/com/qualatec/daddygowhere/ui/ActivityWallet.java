/*
 * Shows the user's coin balance and a set of recharge options, and passes the chosen option to the
 * payment chooser. onCreate only fetches the pay switches into BaseApplication.switchs under a
 * progress dialog. The layout is set in onResume and again after each payment, picking one of two
 * layouts by the novice-pack flag, and initView then wires the views again. Tapping an option
 * needs a logged-in user, logs an analytics event, sets the TradeAction type, and opens
 * PayActionManage's chooser with listener. The refresh button reloads user info through
 * getUserInfo.
 */
package com.qualatec.daddygowhere.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qualatec.daddygowhere.base.BaseActivity;
import com.qualatec.daddygowhere.base.EventKeyStorage;
import com.qualatec.daddygowhere.net.BaseAsyncTask;
import com.qualatec.daddygowhere.net.BaseResponseMessage;
import com.qualatec.daddygowhere.net.RequestGetSort;
import com.qualatec.daddygowhere.net.RequestGetUserInfo;
import com.qualatec.daddygowhere.net.ResponseGetPaySwitch;
import com.qualatec.daddygowhere.net.ResponseLogin;
import com.qualatec.daddygowhere.pay.PayActionManage;
import com.qualatec.daddygowhere.pay.RechargePayListener;
import com.qualatec.daddygowhere.pay.TradeAction;
import com.qualatec.daddygowhere.pay.TradeIdType;
import com.qualatec.daddygowhere.pay.migu.MiguResult;
import com.qualatec.daddygowhere.pay.zfb.Result;
import com.qualatec.daddygowhere.ui.dialog.RollProgressDialog;
import com.qualatec.daddygowhere.util.LoginStatusManager;
import com.qualatec.daddygowhere.util.UmengUtil;
import com.qualatec.daddygowhere.vo.PaySwitch;
import com.qualatec.daddygowhere.vo.User;
import com.qualatec.dadwheregoing.BaseApplication;
import com.qualatec.dadwheregoing.R;
import com.umengsdk.ToastShow;

public class ActivityWallet extends BaseActivity implements View.OnClickListener {

	/**
	 * Recharge option buttons, looked up again by initView every time the layout is replaced.
	 */
	private ImageView iv_200;
	private ImageView iv_400;
	private ImageView iv_600;
	private ImageView iv_800;
	private ImageView iv_1200;
	private ImageView iv_1800;
	private ImageView iv_2400;
	private ImageView iv_3000;
	private ImageView iv_refresh;
	private ImageView iv_001;
	private TextView tv_count;
	/**
	 * Shared by the startup fetch and the refresh; each callback dismisses it.
	 */
	private AlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No layout is set here; setContentView happens in onResume, which follows onCreate.
		RequestGetSort request = new RequestGetSort();
		request.id = "28";
		dialog = RollProgressDialog.showNetDialog(this, false);
		new BaseAsyncTask(getPayOrderCallBack).execute(request);
	}

	
	
	/**
	 * Must run after every setContentView, because the old view references belong to the replaced
	 * layout.
	 */
	private void initView() {
		this.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		iv_001 = (ImageView) findViewById(R.id.iv_001);
		iv_200 = (ImageView) findViewById(R.id.iv_200);
		iv_400 = (ImageView) findViewById(R.id.iv_400);
		iv_600 = (ImageView) findViewById(R.id.iv_600);
		iv_800 = (ImageView) findViewById(R.id.iv_800);
		iv_1200 = (ImageView) findViewById(R.id.iv_1200);
		iv_1800 = (ImageView) findViewById(R.id.iv_1800);
		iv_2400 = (ImageView) findViewById(R.id.iv_2400);
		iv_3000 = (ImageView) findViewById(R.id.iv_3000);
		tv_count = (TextView) findViewById(R.id.tv_count);
		iv_refresh = (ImageView) findViewById(R.id.iv_refresh);
		// Only iv_001 is null-checked, so it may be missing from the loaded layout; every other id
		// must exist in both layouts.
		if(iv_001!=null)iv_001.setOnClickListener(this);
		iv_200.setOnClickListener(this);
		iv_400.setOnClickListener(this);
		iv_600.setOnClickListener(this);
		iv_800.setOnClickListener(this);
		iv_1200.setOnClickListener(this);
		iv_1800.setOnClickListener(this);
		iv_2400.setOnClickListener(this);
		iv_3000.setOnClickListener(this);
		// Without a user, the balance and refresh button are hidden.
		if (BaseApplication.user != null) {
			tv_count.setText(BaseApplication.user.getCoin() + "");
		} else {
			tv_count.setVisibility(View.GONE);
			iv_refresh.setVisibility(View.GONE);
		}
		// On the "mm" channel the two largest options and their labels are hidden; INVISIBLE keeps
		// their space in the layout.
		if (BaseApplication.UMENG_CHANNEL.equals("mm")) {
			iv_3000.setVisibility(View.INVISIBLE);
			iv_2400.setVisibility(View.INVISIBLE);
			findViewById(R.id.tv_2400).setVisibility(View.INVISIBLE);
			findViewById(R.id.tv_3000).setVisibility(View.INVISIBLE);
		}
		
		iv_refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					dialog = RollProgressDialog.showNetDialog(ActivityWallet.this);
					RequestGetUserInfo request = new RequestGetUserInfo();
				new BaseAsyncTask(getUserInfo).execute(request);
			}
		});
	}
	
	/**
	 * Replaces the global user with the fetched one, keeps the current session token on the parsed
	 * response, saves the user, and updates the balance. A null or failed response only dismisses
	 * the dialog.
	 */
	BaseAsyncTask.CallBack getUserInfo = new BaseAsyncTask.CallBack() {

		@Override
		public void onResult(BaseResponseMessage response) {
				if (dialog != null) {
					dialog.dismiss();
				}
				if (response != null && response.res_code == 0) {
					try {
						ResponseLogin login = new Gson().fromJson(
								response.result.toString(), ResponseLogin.class);
						BaseApplication.user = login.user;
						login.sstoken = BaseApplication.sstoken;
						login.user.setNovicePackUsed(login.isNovicePackUsed);
						LoginStatusManager.saveUser(BaseApplication.user);
						tv_count.setText(BaseApplication.user.getCoin() + "");
					} catch (Exception e) {
						e.printStackTrace();
						ToastShow.ShowLongMessage("刷新失败，请稍后再试", ActivityWallet.this);
					}

				}
			}
	};
	

	/**
	 * The layout is chosen on every resume, so returning from login or payment shows the current
	 * user state: when the novice pack is used, the layout without that option is shown.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (BaseApplication.user != null&&BaseApplication.user.isNovicePackUsed()) {
			setContentView(R.layout.activity_wallet_no001);
		}else{
			setContentView(R.layout.activity_wallet);
		}
		initView();
		if (BaseApplication.user != null) {
			tv_count.setVisibility(View.VISIBLE);
			tv_count.setText(BaseApplication.user.getCoin() + "");
		} else {
			tv_count.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
			// Without a user, no trade starts: the tap opens ActivityLoginNew instead.
			if (BaseApplication.user == null) {
				ToastShow.ShowLongMessage("充值前请先登录",this);
				startActivity(new Intent(this,
						ActivityLoginNew.class));
				return;
			}
			TradeAction action = new TradeAction();
			switch (v.getId()) {
			// This option and the 1800 one also open a web page through ACTION_VIEW before the
			// chooser appears.
			case R.id.iv_001:
				UmengUtil.onEvent(this,
						EventKeyStorage.EVENT_XINSHOU);
				action.type = TradeIdType.Type_001;
				
				Intent intent = new Intent();        
			    intent.setAction("android.intent.action.VIEW");    
				Uri content_url = Uri.parse("http://wap.dm.10086.cn/waph5/cooperation/info.html?id=e447c2c5100640c18907405a483e702a&pageNo=1&pageSize=18");   
				intent.setData(content_url);  
				startActivity(intent);
				break;
			case R.id.iv_200:
				UmengUtil.onEvent(this, EventKeyStorage.EVENT_200JIN);
				action.type = TradeIdType.Type_200;
				break;
			case R.id.iv_400:
				UmengUtil.onEvent(this, EventKeyStorage.EVENT_420JIN);
				action.type = TradeIdType.Type_400;
				break;
			case R.id.iv_600:
				UmengUtil.onEvent(this, EventKeyStorage.EVENT_660JIN);
				action.type = TradeIdType.Type_600;
				break;
			case R.id.iv_800:
				UmengUtil.onEvent(this, EventKeyStorage.EVENT_920JIN);
				action.type = TradeIdType.Type_800;
				break;
			case R.id.iv_1200:
				UmengUtil.onEvent(this, EventKeyStorage.EVENT_1380JIN);
				action.type = TradeIdType.Type_1200;
				break;
			case R.id.iv_1800:
				UmengUtil.onEvent(this, EventKeyStorage.EVENT_2160JIN);
				action.type = TradeIdType.Type_1800;
				Intent intent18 = new Intent();        
			    intent18.setAction("android.intent.action.VIEW");    
				Uri content_url18 = Uri.parse("http://wap.dm.10086.cn/waph5/cooperation/info.html?id=2ccb2db0b8b742978b75771aed4a5f03&pageNo=1&pageSize=18");   
				intent18.setData(content_url18);  
				startActivity(intent18);
				break;
			case R.id.iv_2400:
				UmengUtil.onEvent(this, EventKeyStorage.EVENT_3120JIN);
				action.type = TradeIdType.Type_2400;
				break;
			case R.id.iv_3000:
				UmengUtil.onEvent(this, EventKeyStorage.EVENT_4200JIN);
				action.type = TradeIdType.Type_3000;
				break;
			// Every branch, including default, falls through to the chooser call below.
			default:
				break;
			}
			PayActionManage.ShowPayActionChooser(this, action, listener);
	}
	
	/**
	 * Handles payment results. Alipay status 9000, a User or a MiguResult updates the balance
	 * text. The layout is then rebuilt, as onResume does, so a used novice option disappears.
	 */
	RechargePayListener listener = new RechargePayListener(){

		@Override
		public void onResult(Object result, String path) {
			if (result instanceof Result) {
				// 支付宝结果
				int status = Integer.parseInt(((Result)result).getResultStatus());
				switch (status) {
				case 9000:
					tv_count.setText(BaseApplication.user.getCoin() + "");
					break;
				default:
					break;
				}
			}else if (result instanceof User) {
				tv_count.setText(BaseApplication.user.getCoin() + "");
			}else if (result instanceof MiguResult) {
				tv_count.setText(BaseApplication.user.getCoin() + "");
			}
			if (BaseApplication.user != null&&BaseApplication.user.isNovicePackUsed()) {
				setContentView(R.layout.activity_wallet_no001);
			}else{
				setContentView(R.layout.activity_wallet);
			}
			initView();
			if (BaseApplication.user!=null) {
				tv_count.setVisibility(View.VISIBLE);
				tv_count.setText(BaseApplication.user.getCoin()+"");
			}else{
				tv_count.setVisibility(View.GONE);
			}
		}

		@Override
		public Activity getActivity() {
			return ActivityWallet.this;
		}
	};
	
	/**
	 * Stores each switch's tvalue under its id in BaseApplication.switchs and persists the raw
	 * result under "pay_switch"; parse errors are only printed.
	 */
	BaseAsyncTask.CallBack getPayOrderCallBack = new BaseAsyncTask.CallBack() {

		@Override
		public void onResult(BaseResponseMessage response) {
			if (dialog != null) {
				dialog.dismiss();
			}
			if (response != null && response.res_code == 0) {
				try {
					ResponseGetPaySwitch result = new Gson().fromJson(
							response.result, ResponseGetPaySwitch.class);
					for (PaySwitch payswitch : result.list) {
						BaseApplication.switchs.put(payswitch.id, payswitch.tvalue);
					}
					BaseApplication.put("pay_switch", response.result.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	/**
	 * Only dismisses the dialog; a successful response changes nothing.
	 */
	BaseAsyncTask.CallBack getPaySwitchCallBack = new BaseAsyncTask.CallBack() {
		
		@Override
		public void onResult(BaseResponseMessage response) {
			if (dialog != null) {
				dialog.dismiss();
			}
			if (response != null && response.res_code == 0) {
			}
		}
	};
}
