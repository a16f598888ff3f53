/*
 * A second sign-in screen that shows seven day rows with coin tiers, a streak banner and one
 * sign-in button, driven by a ResponseSignItemsGet. If a user is logged in at creation, the data
 * comes from the intent extras "items" and "response". Otherwise the login screen opens, and on
 * return this screen fetches the items itself, or finishes if there is still no user. initView
 * needs items and response set first. SignInItem.init records today's unclaimed row in ing_item,
 * iv_item_coin and iv_item_yes, which the success callback and showAnimation then use.
 */
package com.qualatec.daddygowhere.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qualatec.daddygowhere.base.BaseActivity;
import com.qualatec.daddygowhere.net.BaseAsyncTask;
import com.qualatec.daddygowhere.net.BaseResponseMessage;
import com.qualatec.daddygowhere.net.RequestSignItemsGet;
import com.qualatec.daddygowhere.net.RequestSigninInsert;
import com.qualatec.daddygowhere.net.ResponseSignItemsGet;
import com.qualatec.daddygowhere.ui.dialog.RollProgressDialog;
import com.qualatec.daddygowhere.util.LoginStatusManager;
import com.qualatec.daddygowhere.vo.SignItem;
import com.qualatec.dadwheregoing.BaseApplication;
import com.qualatec.dadwheregoing.R;
import com.umengsdk.ToastShow;

import java.util.ArrayList;

import org.cocos2dx.javascript.AppActivity;

public class ActivitySignin2 extends BaseActivity {
    ArrayList<SignItem> items;
    private ResponseSignItemsGet response;
    /**
     * Day labels indexed by id - 5, so id 5 shows 第一天 and id 11 shows 第七天.
     */
    private final char[] days = {'一', '二', '三', '四', '五', '六', '七'};
    /**
     * Indexed by (id - 5) / 2: ids 5 and 6 use index 0, ids 7 and 8 use 1, ids 9 and 10 use 2, and
     * id 11 uses 3.
     */
    private final int[] coin_drawables = {
            R.drawable.sign_coin_l,
            R.drawable.sign_coin_m,
            R.drawable.sign_coin_h,
            R.drawable.sign_coin_cool
    };
    /**
     * Set in SignInItem.init only for the row whose day equals response.signining while signined
     * is 0; its coinNum is what a successful claim adds.
     */
    private SignItem ing_item;
    private ImageView iv_item_coin;
    private ImageView iv_item_yes;

    ResponseSignItemsGet result;

    private AlertDialog dialog;

    /**
     * Non-null while a sign-in request is in flight; the button's handler ignores taps until
     * onResult clears it.
     */
    BaseAsyncTask signTask;

    private ImageView iv_signin;
    private TextView tv_signed;
    private TextView tv_count;
    private ImageView iv_cur_coin;
    private TranslateAnimation animation;
    /**
     * Holds tv_count; it is the target of the flying coin and the view the follow-up sign_coin
     * animation plays on.
     */
    private View v_count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (BaseApplication.user != null) {
            setContentView(R.layout.activity_signin2);
            initData();
            initView();
        } else {
            ToastShow.ShowLongMessage("请先登录再签到", this);
            Intent login = new Intent(this, ActivityLoginNew.class);
            // onActivityResult ignores the request and result codes and only checks whether
            // BaseApplication.user is now set.
            startActivityForResult(login, 0);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (BaseApplication.user != null) {
            setContentView(R.layout.activity_signin2);
            dialog = RollProgressDialog.showNetDialog(this, false);
            RequestSignItemsGet request = new RequestSignItemsGet();
            BaseAsyncTask task = new BaseAsyncTask(new BaseAsyncTask.CallBack() {
                @Override
                public void onResult(BaseResponseMessage response) {
                    dialog.dismiss();
                    if (response != null && response.res_code == 0) {
                        // response.result is turned into text with toString and parsed as JSON.
                        // The result is stored both in AppActivity.signItems and on this screen so
                        // that a later claim can mark both as signed. initView runs only after
                        // this, because it reads items and response.
                        ResponseSignItemsGet result = new Gson().fromJson(response.result.toString(), ResponseSignItemsGet.class);
                        AppActivity.signItems = result;
                        items = result.sigininCoinRule;
                        ActivitySignin2.this.response = result;
                        initView();
                    } else {
                        ToastShow.ShowLongMessage("服务器连接失败，请重试", ActivitySignin2.this);
                    }
                }
            });
            task.execute(request);
        } else {
            // Leaving the login screen without a user closes this screen too.
            finish();
        }

    }


    /**
     * Binds the header, count and button views, then fills the rows and the banner. Rows go first
     * because SignInItem.init sets ing_item and the iv_item_* fields that the button's success
     * path uses.
     */
    private void initView() {

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        iv_signin = (ImageView) findViewById(R.id.iv_signin);
        tv_signed = (TextView) findViewById(R.id.tv_signined);
        v_count = findViewById(R.id.ll_count);
        tv_count = (TextView) findViewById(R.id.tv_count);
        iv_cur_coin = (ImageView) findViewById(R.id.iv_coin_cur);
        if (BaseApplication.user != null)
            tv_count.setText("" + BaseApplication.user.getCoin());
        // Tapping the coin count opens the wallet screen.
        findViewById(R.id.tv_count).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivitySignin2.this, ActivityWallet.class));
            }
        });
        initSignItems();
        initSigned();
        // The button is disabled when today is already signed, so no request can be sent.
        if (response.signined == 1)
            iv_signin.setEnabled(false);
        iv_signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (signTask == null) {
                    dialog = RollProgressDialog.showNetDialog(ActivitySignin2.this, false);
                    RequestSigninInsert request = new RequestSigninInsert();
                    signTask = new BaseAsyncTask(new BaseAsyncTask.CallBack() {
                        @Override
                        public void onResult(BaseResponseMessage response) {
                            signTask = null;
                            dialog.dismiss();
                            if (response != null && response.res_code == 0) {
                                ToastShow.ShowLongMessage("签到成功", ActivitySignin2.this);
                                // Adds the pending day's coinNum from ing_item to the stored user
                                // and saves it; the count text updates only at the end of
                                // showAnimation.
                                BaseApplication.user.setCoin(BaseApplication.user.getCoin() + ing_item.coinNum);
                                LoginStatusManager.saveUser(BaseApplication.user);

                                // The signed flag is set both on the global copy and on this
                                // screen's copy, so initSigned below and other readers of
                                // AppActivity.signItems see today as claimed.
                                AppActivity.signItems.signined = 1;
                                ActivitySignin2.this.response.signined = 1;

                                // Re-running the banner with signined now 1 makes it count today
                                // in the streak.
                                initSigned();
                                showAnimation();
                            } else if (response != null && response.res_code == -6) {
                                ToastShow.ShowLongMessage("您今日已签过到", ActivitySignin2.this);
                            } else if (response != null) {
                                ToastShow.ShowLongMessage(response.message, ActivitySignin2.this);
                            } else {
                                ToastShow.ShowLongMessage("服务器连接失败，签到异常", ActivitySignin2.this);
                            }
                        }
                    });
                    signTask.execute(request);
                }
            }
        });

    }

    /**
     * Uses the same id-minus-4 row mapping as the other sign-in screen: ids 5..11 fill rows one to
     * seven, and other ids are skipped.
     */
    private void initSignItems() {

        for (SignItem item : items) {

            switch (item.id - 4) {
                case 1:
                    new SignInItem().init(findViewById(R.id.il_one), item);
                    break;
                case 2:
                    new SignInItem().init(findViewById(R.id.il_two), item);
                    break;
                case 3:
                    new SignInItem().init(findViewById(R.id.il_three), item);
                    break;
                case 4:
                    new SignInItem().init(findViewById(R.id.il_four), item);
                    break;
                case 5:
                    new SignInItem().init(findViewById(R.id.il_five), item);
                    break;
                case 6:
                    new SignInItem().init(findViewById(R.id.il_six), item);
                    break;
                case 7:
                    new SignInItem().init(findViewById(R.id.il_seven), item);
                    break;
            }
        }
    }

    /**
     * When today is not yet signed, signining counts today, so the days done are signining - 1.
     * For example, signining 3 gives "已连续签到2天，还剩5天…" when unsigned and "已连续签到3天，还剩4天…" when
     * signed.
     */
    private void initSigned() {
        SpannableString ss;
        if (response.signined == 1) {
            ss = new SpannableString("已连续签到" + response.signining + "天，还剩" + (7 - response.signining) + "天即可领取超级礼包");
        } else {
            ss = new SpannableString("已连续签到" + (response.signining - 1) + "天，还剩" + (7 - response.signining + 1) + "天即可领取超级礼包");
        }
        // The fixed offsets style the single character at index 5, the first count, and at index
        // 10, the second count. This assumes both counts are one character; a count such as 10 or
        // -1 moves the second number off index 10.
        ss.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 5, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//粗体 斜体
        ss.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 10, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//粗体 斜体
        ss.setSpan(new AbsoluteSizeSpan(22, true), 10, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new AbsoluteSizeSpan(22, true), 5, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.rgb(255, 145, 17)), 5, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  //设置颜色
        ss.setSpan(new ForegroundColorSpan(Color.rgb(255, 145, 17)), 10, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  //设置颜色
        tv_signed.setText(ss);
    }

    /**
     * The extras must hold both "items" and "response"; initView later reads response.signined and
     * response.signining directly.
     */
    private void initData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        items = (ArrayList<SignItem>) bundle.getSerializable("items");
        response = (ResponseSignItemsGet) bundle.getSerializable("response");
    }

    /**
     * Binds one day row. For the pending day it also hands its views to the activity fields used
     * by showAnimation.
     */
    class SignInItem {
        TextView tv_day;
        TextView tv_coin;
        ImageView iv_coin_grade;
        ImageView iv_yes;
        SignItem item;
        View v_root;

        void init(View v, SignItem item) {
            this.v_root = v;
            this.item = item;
            tv_day = (TextView) v.findViewById(R.id.tv_day);
            tv_coin = (TextView) v.findViewById(R.id.tv_coin);
            iv_yes = (ImageView) v.findViewById(R.id.iv_yes);
            iv_coin_grade = (ImageView) v.findViewById(R.id.iv_coin_grade);
            iv_yes.setVisibility(View.INVISIBLE);
            // A checkmark shows for days before the current streak day, and for the current day
            // once signed. With signining 3 and signined 0, ids 5 and 6 are checked and id 7 is
            // not.
            if (item.id - 4 < response.signining || (item.id - 4 == response.signining && response.signined == 1)) {
                iv_yes.setVisibility(View.VISIBLE);
            } else {
                iv_yes.setVisibility(View.INVISIBLE);
            }

            if (item.id - 4 == response.signining && response.signined == 0) {
                ing_item = item;
                // The flying coin is preloaded with the same tier image as this row.
                iv_cur_coin.setImageResource(coin_drawables[(item.id - 5) / 2]);
                iv_item_coin = iv_coin_grade;
                iv_item_yes = iv_yes;
                // Day seven (id 11) flies the gift image instead, starting from the row's
                // iv_coin_ani view.
                if (item.id == 11) {
                    iv_cur_coin.setImageResource(R.drawable.sign_libao);
                    iv_item_coin = (ImageView) v.findViewById(R.id.iv_coin_ani);
                }
            }

            // Safe to index by id - 5 here because the switch in initSignItems only passes ids
            // 5..11.
            tv_day.setText("第" + days[item.id - 5] + "天");
            iv_coin_grade.setImageResource(coin_drawables[(item.id - 5) / 2]);
            tv_coin.setText("+" + item.coinNum);

        }

    }

    /**
     * First flies iv_cur_coin from the pending row's coin to the count, then shows that row's
     * checkmark and plays R.anim.sign_coin on v_count, refreshing the count text when it ends.
     */
    private void showAnimation() {
        int location[] = new int[2];
        iv_signin.setEnabled(false);
        iv_item_coin.getLocationOnScreen(location);
        // The end Y adds v_count's top because tv_count's top is measured inside v_count. The X
        // target uses v_count's left plus 5, and the start is the coin's on-screen position.
        animation = new TranslateAnimation(location[0], v_count.getLeft() + 5, location[1], tv_count.getTop() + v_count.getTop() + 5);
        animation.setDuration(1000);
        iv_cur_coin.setVisibility(View.VISIBLE);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                iv_cur_coin.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                iv_cur_coin.setVisibility(View.INVISIBLE);
                iv_item_yes.setVisibility(View.VISIBLE);
                Animation ani = AnimationUtils.loadAnimation(ActivitySignin2.this, R.anim.sign_coin);
                ani.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The new total appears only after the second animation ends.
                        tv_count.setText("" + BaseApplication.user.getCoin());
                    }
                });
                v_count.startAnimation(ani);
            }
        });
        iv_cur_coin.startAnimation(animation);
    }
}
