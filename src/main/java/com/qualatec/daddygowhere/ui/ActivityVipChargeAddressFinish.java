/*
 * Confirms that the gift address was sent. Each public handler takes a View, opens another screen
 * and finishes this one, so back does not return here: onGoVipCenter opens ActivityVipCenter, and
 * onVipBooks opens ActivityCategoryDetail.
 */
package com.qualatec.daddygowhere.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qualatec.daddygowhere.base.BaseActivity;
import com.qualatec.dadwheregoing.R;

/**
* 填写礼品地址信息，完成。
*/
public class ActivityVipChargeAddressFinish extends BaseActivity {
	private TextView tv_ok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vipcharge_address_finish);
		tv_ok = (TextView) findViewById(R.id.tv_ok);
	}

	public void onGoVipCenter(View view) {
		startActivity(new Intent(this, ActivityVipCenter.class));
		this.finish();
	}
	
	public void onVipBooks(View view) {
		Bundle mBundle = new Bundle();
		// Fixed category extras for the member book list, all passed as strings.
		mBundle.putString("classfiyId", "229");
		mBundle.putString("classfiyCode", "book_type");
		mBundle.putString("storeId", "53");
		mBundle.putString("ageGroupId", "0");
		mBundle.putString("flag", "0");
		mBundle.putString("name", "会员专区");
		Intent intent = new Intent(ActivityVipChargeAddressFinish.this,
				ActivityCategoryDetail.class);
		intent.putExtras(mBundle);
		startActivity(intent);
		this.finish();
	}
	
}
