/*
 * Shows the result of a VIP purchase: the bought pricing name, the service period built from the
 * user's open and close dates, a gift line when the account's welfareType is "2", and a title
 * chosen by chargeType. Both extras are read in onCreate before initView uses them. The bind-phone
 * button opens ActivityBandPhone and is hidden once the user has a phone, while the other button
 * only closes the screen.
 */
package com.qualatec.daddygowhere.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.qualatec.daddygowhere.base.BaseActivity;
import com.qualatec.daddygowhere.vo.User;
import com.qualatec.daddygowhere.vo.VIPAccount;
import com.qualatec.dadwheregoing.BaseApplication;
import com.qualatec.dadwheregoing.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ActivityVipChargeFinishUGift extends BaseActivity {
    private User user;
    private TextView tv_vip_gift;  //会员赠送成功
    private TextView tv_vip_info;  //您已成功购买XX服务
    private TextView tv_vip_time;  //您的会员服务时间：
    private Button bt_vipbooks;   // 进入我喜欢的绘本
    private Button bt_bandphone;  //完善手机号
    private TextView tv_info_t;       //订单信息
    VIPAccount account;
    /*********
     * 0：表示开通会员，1：续订会员
     ********/
    private int chargeType = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vipcharge_finish_ugift);
        user = BaseApplication.user;
        account = (VIPAccount) getIntent().getSerializableExtra("vipAccount");
        // A missing extra falls back to 0, so the title then reads as a new subscription.
        chargeType = getIntent().getIntExtra("chargeType" , 0);
        initView();
    }
    private void initView() {
        tv_info_t   = (TextView) findViewById(R.id.tv_info_t);
        tv_vip_gift = (TextView) findViewById(R.id.tv_vip_gift);  //会员赠送成功
        tv_vip_info = (TextView) findViewById(R.id.tv_vip_info);  //您已成功购买XX服务
        tv_vip_time = (TextView) findViewById(R.id.tv_vip_time);  //您的会员服务时间：
        bt_bandphone= (Button) findViewById(R.id.bt_bandphone);
        bt_vipbooks = (Button) findViewById(R.id.bt_vipbooks);
        // The bind-phone button stays visible only while the phone is the empty string.
        if(!BaseApplication.user.getPhone().equals("")){
            bt_bandphone.setVisibility(View.GONE);
        }
        bt_bandphone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityVipChargeFinishUGift.this , ActivityBandPhone.class));
            }
        });
        bt_vipbooks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only closes this screen; no other page is started.
                finish();
            }
        });

        tv_vip_info.setText("您已成功购买" + account.pricingName + "服务！");
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Both dates are reformatted from the full date-time pattern to year, month and day; a
        // parse failure leaves tv_vip_time with its layout text.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            Date closeTime = sdf.parse(user.getVipCloseDate());
            Date openTime = sdf.parse(user.getVipOpenDate());
            sdf = new SimpleDateFormat("yyyy年MM月dd日");
            String kstartTime = sdf.format(closeTime);
            String kendTime = sdf.format(openTime);
            // kendTime holds the open date and kstartTime the close date, so the line reads from
            // opening to closing.
            tv_vip_time.setText("您的会员服务时间：" + kendTime + "至" + kstartTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Calling equals on the literal means a null welfareType leaves the gift line as the
        // layout set it.
        if(("2").equals(account.welfareType)){
            tv_vip_gift.setText("本次购买获赠"+account.presentationName);
            tv_vip_gift.setVisibility(View.VISIBLE);
        }
        // Any value other than 0 is treated as a renewal.
        if(chargeType == 0){
            tv_info_t.setText("开通会员");
        }else{
            tv_info_t.setText("会员续订");
        }
    }
}
