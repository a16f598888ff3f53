/*
 * Activity for the VIP birthday benefit, built on ActivityVipActivityInfo, that shows
 * tv_birthdayinfo only while the current user has no birthday set. The check runs in onResume, so
 * the hint updates after the user comes back from setting a birthday.
 */
package com.qualatec.daddygowhere.ui.vip.power;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qualatec.daddygowhere.ui.ActivityVipActivityInfo;
import com.qualatec.dadwheregoing.BaseApplication;
import com.qualatec.dadwheregoing.R;

public class ActivityVipPowerBirthday extends ActivityVipActivityInfo {
    private TextView tv_birthdayinfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tv_birthdayinfo = (TextView)findViewById(R.id.tv_birthdayinfo);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(checkBirthdaySet()) {
            tv_birthdayinfo.setVisibility(View.GONE);
        } else {
            tv_birthdayinfo.setVisibility(View.VISIBLE);
        }
    }

    private boolean checkBirthdaySet() {
        // A null user counts as no birthday, so the hint stays visible.
        if(BaseApplication.user != null) {
            String birthday = BaseApplication.user.getBirthday();
            return birthday != null && !"".equals(birthday);
        }
        return false;
    }
}
