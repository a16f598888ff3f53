/*
 * Runs a VIP charge through the MM payment channel. onCreate takes the charge type and an
 * EventPayData record from the intent, marks the record as an MM payment and asks for the SMS and
 * phone-state permissions, closing the screen if they are refused. onConfim starts a PayActionMM
 * order that reports back through onResult; on success onResult stores the returned user and opens
 * the finish screen. Every finish() writes the pay record to DBPaymentData, so the result onResult
 * sets before finishing is what gets saved.
 */
package com.qualatec.daddygowhere.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.qualatec.daddygowhere.base.BaseActivity;
import com.qualatec.daddygowhere.db.DBPaymentData;
import com.qualatec.daddygowhere.pay.RechargePayListener;
import com.qualatec.daddygowhere.pay.TradeAction;
import com.qualatec.daddygowhere.pay.TradeIdType;
import com.qualatec.daddygowhere.pay.TradeType;
import com.qualatec.daddygowhere.pay.mm.PayActionMM;
import com.qualatec.daddygowhere.permission.IPermissionAction;
import com.qualatec.daddygowhere.permission.PermissionActionStore;
import com.qualatec.daddygowhere.ui.dialog.DialogRemind;
import com.qualatec.daddygowhere.ui.vip.finish.ActivityVipchargeFinishV2;
import com.qualatec.daddygowhere.util.LoginStatusManager;
import com.qualatec.daddygowhere.vo.EventPayData;
import com.qualatec.daddygowhere.vo.User;
import com.qualatec.daddygowhere.vo.VIPAccount;
import com.qualatec.dadwheregoing.BaseApplication;
import com.qualatec.dadwheregoing.R;

public class ActivityVipChargeMM extends BaseActivity implements RechargePayListener {
    /**
     * Request code for the permission group built in onCreate.
     */
    private static final int REQUEST_PERMISSION        = 100;
	private TextView tv_price,tv_mouth;
	private int chargeType;
	private EventPayData data;
	PermissionActionStore permissionActionStore;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vipcharge_mm);
		tv_price = (TextView) findViewById(R.id.tv_vip_price);
		tv_mouth = (TextView) findViewById(R.id.tv_vip_mouth);
		chargeType = getIntent().getIntExtra("chargeType",0);
		data = (EventPayData)getIntent().getSerializableExtra("payData");
		data.paymentType = TradeType.PAY_TYPE_MM;
		findViewById(R.id.iv_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		permissionActionStore = new PermissionActionStore(this);
		permissionActionStore.create(REQUEST_PERMISSION)
		.addPermission(Manifest.permission.SEND_SMS)
		.addPermission(Manifest.permission.READ_PHONE_STATE)
		.action(new IPermissionAction.IDone() {
			@Override
			public void done() {

			}

			@Override
			public void unPermissions(String[] unPermissions) {
				// The dialog's OK finishes the screen, which also records the pay data through
				// finish().
				DialogRemind.Show(ActivityVipChargeMM.this,getString(R.string.permission_send_sms_error),
						new DialogRemind.OnDialogClickListener() {
							@Override
							public void onOkClick() {
								finish();
							}
						});
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// data and chargeType are saved and restored so a recreated activity still holds the
		// record that finish() writes.
		outState.putInt("chargeType",chargeType);
		outState.putSerializable("payData",data);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		chargeType = savedInstanceState.getInt("chargeType",0);
		data = (EventPayData)savedInstanceState.getSerializable("payData");
	}

	/**
	 * 支付
	 * @param v
	 */
	public void onConfim(View v){
		TradeAction action = new TradeAction();
		action.type = TradeIdType.Type_V1200;
		action.payType = TradeType.PAY_TYPE_MM;
		// This activity is the listener: getActivity supplies the context and onResult receives
		// the outcome.
		PayActionMM payActionMM = new PayActionMM((RechargePayListener) this);
		payActionMM.order(action);
	}

	@Override
	public void onBackPressed() {
		// After the default back handling, the previous charge screen is started again; the migu
		// channel goes to the VIP level screen instead.
		super.onBackPressed();
		if("migu".equals(BaseApplication.UMENG_CHANNEL)){
			startActivity(new Intent(this, ActivityVipLevel.class));
		}
		else {
			startActivity(new Intent(this, ActivityVipCharge.class));
		}
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public void finish() {
		super.finish();
		// Runs on every finish() call, whether from onResult, the permission dialog or elsewhere,
		// saving one record with whatever paymentResult currently holds.
		DBPaymentData.createItem(data);
	}

	@Override
	public void onResult(Object data, String orderId) {
		// The parameter data shadows the field, hence this.data. An order id of "-1" sets
		// paymentResult 2 and keeps the screen open, a User result sets 0, and any other result
		// changes nothing.
		if("-1".equals(orderId)){
			this.data.paymentResult = 2;
		}
		else if(data instanceof User){
			User user = (User)data;
			BaseApplication.user = user;
			// The new user is both kept in BaseApplication and passed to
			// LoginStatusManager.saveUser.
			LoginStatusManager.saveUser(BaseApplication.user);
			this.data.paymentResult = 0;
			Intent intent = new Intent(this, ActivityVipchargeFinishV2.class);
			VIPAccount vipAccount = new VIPAccount();
			vipAccount.pricingName = "1个月会员";
			intent.putExtra("vipAccount",vipAccount);
			intent.putExtra("chargeType",chargeType);
			startActivity(intent);
			// finish() here writes the record with paymentResult already set to 0.
			finish();
		}
	}
}
