/*
 * Lets the user pick one of four VIP levels and continue. Each level tile sets mVipLevel and
 * redraws the selection. The next button sends the SVIP level to the wallet screen and every other
 * level to the charge screen, along with the chosen level. A static self reference exposes the
 * live instance from onCreate until onDestroy.
 */
package com.qualatec.daddygowhere.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualatec.daddygowhere.base.BaseActivity;
import com.qualatec.daddygowhere.base.EventKeyStorage;
import com.qualatec.daddygowhere.ui.vip.VipLevel;
import com.qualatec.daddygowhere.util.UmengUtil;
import com.qualatec.dadwheregoing.R;

public class ActivityVipLevel extends BaseActivity {
	/**
	 * Set in onCreate and cleared in onDestroy, so it is null whenever no instance is alive.
	 */
	public static ActivityVipLevel self;
	private ImageView rb_vip, rb_fvip, rb_avip, rb_svip;
	private LinearLayout rg_vip_level;
	private TextView tv_vip_level;
	private String[] mVipLevelHints;
	/**
	 * AVIP is preselected until a tile is tapped.
	 */
	private VipLevel mVipLevel = VipLevel.AVIP;
	private Button bt_next;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		self = this;
		setContentView(R.layout.activity_viplevel);
		initData();
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		self = null;
	}

	private void initData() {
		// initCheck reads indexes 0 to 3 of this array: VIP, FVIP and AVIP in that order, and
		// index 3 for any other level.
		mVipLevelHints = getResources().getStringArray(R.array.vip_level_hint);
	}

	private void initView() {
		rb_vip = (ImageView) findViewById(R.id.rb_vip);
		rb_fvip = (ImageView) findViewById(R.id.rb_fvip);
		rb_avip = (ImageView) findViewById(R.id.rb_avip);
		rb_svip = (ImageView) findViewById(R.id.rb_svip);
		tv_vip_level = (TextView) findViewById(R.id.tv_vip_level);
		initCheck();
	}

	private void initCheck() {
		try {
			// All four tiles are reset first, so only the chosen one ends up showing its selected
			// image. Any level not matched below, SVIP included, takes the last branch.
			rb_vip.setImageResource(R.drawable.vip_unselect);
			rb_avip.setImageResource(R.drawable.avip_unselect);
			rb_svip.setImageResource(R.drawable.vip_coin_unselect);
			rb_fvip.setImageResource(R.drawable.fvip_unselect);
			if (mVipLevel == VipLevel.VIP) {
				tv_vip_level.setText(mVipLevelHints[0]);
				rb_vip.setImageResource(R.drawable.vip_select);
			} else if (mVipLevel == VipLevel.FVIP) {
				tv_vip_level.setText(mVipLevelHints[1]);
				rb_fvip.setImageResource(R.drawable.fvip_select);
			} else if (mVipLevel == VipLevel.AVIP) {
				tv_vip_level.setText(mVipLevelHints[2]);
				rb_avip.setImageResource(R.drawable.avip_select);
			} else {
				tv_vip_level.setText(mVipLevelHints[3]);
				rb_svip.setImageResource(R.drawable.vip_coin_select);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:// 返回
			finish();
			break;
		case R.id.bt_next:// 下一步
			if (mVipLevel == VipLevel.SVIP) {
				UmengUtil.onEvent(this, EventKeyStorage.EVENT_QIANBAO);
				startActivity(new Intent(this, ActivityWallet.class));
			} else {
				Intent dredgeCharge = new Intent(this, ActivityVipCharge.class);
				// chargeType is passed through from the intent that opened this screen, defaulting
				// to 0.
				dredgeCharge.putExtra("chargeType", getIntent().getIntExtra("chargeType", 0));
				dredgeCharge.putExtra("pay_from", 7);
				// VipLevel is an enum, so it travels as a Serializable extra.
				dredgeCharge.putExtra("vipLevel", mVipLevel);
				startActivity(dredgeCharge);
				// Zero animation resources make the switch to the charge screen instant.
				overridePendingTransition(0, 0);
			}
			break;
		case R.id.rb_vip:
			mVipLevel = VipLevel.VIP;
			initCheck();
			break;
		case R.id.rb_fvip:
			mVipLevel = VipLevel.FVIP;
			initCheck();
			break;
		case R.id.rb_avip:
			mVipLevel = VipLevel.AVIP;
			initCheck();
			break;
		case R.id.rb_svip:
			mVipLevel = VipLevel.SVIP;
			initCheck();
			break;
		}
	}
}
