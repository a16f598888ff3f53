/*
 * Hosts the VIP purchase-finished screen. It reads the charge type from the launching intent, adds
 * a VipChargeFinishUnGiftFragment into fl_content, and wires that fragment to a
 * VipChargeFinishPresenter built from the same intent.
 */
package com.qualatec.daddygowhere.ui.vip.finish;

import android.os.Bundle;
import android.widget.TextView;

import com.qualatec.daddygowhere.base.BaseActivity;
import com.qualatec.dadwheregoing.R;

public class ActivityVipchargeFinishV2 extends BaseActivity{

    private VipChargeFinishPresenter presenter;
    private VipChargeFinishUnGiftFragment fragment;
    private TextView tv_info_t;
    private int chargeType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra defaults to 0, which selects the first title below.
        chargeType = getIntent().getIntExtra("chargeType", 0);
        setContentView(R.layout.activity_vipcharge_finish_base);
        fragment = new VipChargeFinishUnGiftFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.fl_content, fragment).commit();
        // The presenter registers itself on the fragment in its constructor, so it is in place
        // before the fragment resumes and calls start().
        presenter = new VipChargeFinishPresenter(this, fragment, getIntent());
        tv_info_t = (TextView) findViewById(R.id.tv_info_t);
        // Type 0 shows the opening title; any other value shows the renewal title.
        if (chargeType == 0) {
            tv_info_t.setText("开通会员");
        } else {
            tv_info_t.setText("会员续订");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
