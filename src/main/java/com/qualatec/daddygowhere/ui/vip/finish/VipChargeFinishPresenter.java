/*
 * Presenter for the purchase-finished screen, taking the user from BaseApplication.user and the
 * purchased VIPAccount from the intent's "vipAccount" extra. start() runs the birthday, phone,
 * gift and validity-date checks in that order, and each check pushes to the view only when its
 * condition holds. The two navigation methods launch another activity and then finish the host.
 */
package com.qualatec.daddygowhere.ui.vip.finish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qualatec.daddygowhere.base.EventKeyStorage;
import com.qualatec.daddygowhere.ui.ActivityCategoryDetail;
import com.qualatec.daddygowhere.ui.ActivityUserModify;
import com.qualatec.daddygowhere.util.UmengUtil;
import com.qualatec.daddygowhere.vo.User;
import com.qualatec.daddygowhere.vo.VIPAccount;
import com.qualatec.dadwheregoing.BaseApplication;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VipChargeFinishPresenter implements VipChargeFinishContract.Presenter{
    private VipChargeFinishContract.View view;
    private Activity context;
    private User user;
    private VIPAccount account;
    private Intent intent;

    public VipChargeFinishPresenter(Activity context, VipChargeFinishContract.View view, Intent intent) {
        this.view = view;
        this.context = context;
        this.user = BaseApplication.user;
        this.intent= intent;
        // Null when the extra is absent; checkHasGift handles that case.
        account = (VIPAccount) intent.getSerializableExtra("vipAccount");
        view.setPresenter(this);
    }

    @Override
    public void checkBirthdayHasSet() {
        // Null and empty both count as unset.
        if(user.getBirthday() == null || "".equals(user.getBirthday())) {
            view.showAdviceBirthday();
        }
    }

    @Override
    public void checkVipValidatyDate() {
        // The stored dates must match this pattern; a failed parse throws, is caught and printed,
        // and showVipValidatyDate is skipped.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date closedate = sdf.parse(user.getVipCloseDate());
            Date opendate = sdf.parse(user.getVipOpenDate());
            // Reformats to a year-month-day form without the time of day.
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy年MM月dd日");
            String close = sdf1.format(closedate);
            String open = sdf1.format(opendate);
            view.showVipValidatyDate(open, close);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void checkHasGift() {
        if (account != null) {
            // The purchase line is always set; without an account it omits the pricing name.
            view.showBuys("您已成功购买" + account.pricingName +"服务！");
        } else {
            view.showBuys("您已成功购买服务！");
        }
        // The gift line appears only when an account exists and its welfareType is exactly "2".
        if (account != null && "2".equals(account.welfareType))
            view.showGift("本次购买获赠" + account.presentationName);
    }

    /**
     * skip to vip book category
     */
    @Override
    public void showVipBooks() {
        // Opens ActivityCategoryDetail with fixed category, store and age-group extras, then
        // finishes the host so going back does not return here.
        Bundle mBundle = new Bundle();
        mBundle.putString("classfiyId", "229");
        mBundle.putString("classfiyCode", "book_type");
        mBundle.putString("storeId", "53");
        mBundle.putString("ageGroupId", "0");
        mBundle.putString("flag", "0");
        mBundle.putString("name", "会员专区");
        Intent intent = new Intent(context, ActivityCategoryDetail.class);
        intent.putExtras(mBundle);
        context.startActivity(intent);
        context.finish();
    }

    @Override
    public void finishCharge() {
        view.doFinish();
    }

    @Override
    public void checkHasBandPhone() {
        if(user.getPhone() == null || "".equals(user.getPhone())) {
            view.showBandPhone();
            return;
        }
    }

    @Override
    public void goModifyUserInfo() {
        // Records the analytics event before leaving for the profile editor.
        UmengUtil.onEvent(context, EventKeyStorage.EVENT_MODIFY_USERINFO);
        Intent intent = new Intent(context, ActivityUserModify.class);
        context.startActivity(intent);
        context.finish();
    }

    @Override
    public void start() {
        checkBirthdayHasSet();
        checkHasBandPhone();
        checkHasGift();
        checkVipValidatyDate();
    }
}
