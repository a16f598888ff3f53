/*
 * Shows a seven-day sign-in screen from the "items" list passed in the launching intent, binding
 * each item to one of seven included row views, and lets the user claim coins through a
 * RequestSigninInsert call. Each SignInItem wires its own claim button. All rows share the
 * activity's signTask, dialog, tv_coin, tv_count and animation fields, so only one request runs at
 * a time across the whole screen. On success the row is greyed out, the coin total in
 * BaseApplication.user is raised and saved through LoginStatusManager, and a floating coin label
 * flies toward the count before the count text is refreshed.
 */
package com.qualatec.daddygowhere.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualatec.daddygowhere.base.BaseActivity;
import com.qualatec.daddygowhere.net.BaseAsyncTask;
import com.qualatec.daddygowhere.net.BaseResponseMessage;
import com.qualatec.daddygowhere.net.RequestSigninInsert;
import com.qualatec.daddygowhere.net.ResponseSignItemsGet;
import com.qualatec.daddygowhere.ui.dialog.RollProgressDialog;
import com.qualatec.daddygowhere.util.LoginStatusManager;
import com.qualatec.daddygowhere.vo.SignItem;
import com.qualatec.dadwheregoing.BaseApplication;
import com.qualatec.dadwheregoing.R;
import com.umengsdk.ToastShow;

import java.util.ArrayList;

public class ActivitySignIn extends BaseActivity {
    /**
     * Read from the intent extra "items" in onCreate; each item's id, offset by 4, picks the row
     * it fills.
     */
    ArrayList<SignItem> items;

    ResponseSignItemsGet result;

    private AlertDialog dialog;

    /**
     * Non-null while a sign-in request is in flight; every row's click handler checks it and
     * ignores taps until onResult sets it back to null.
     */
    BaseAsyncTask signTask;

    private TextView tv_coin;
    private TextView tv_count;
    private TranslateAnimation animation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin);
        tv_coin = (TextView) findViewById(R.id.tv_coin);
        tv_count = (TextView) findViewById(R.id.tv_count);
        // The count is filled only for a logged-in user; otherwise tv_count keeps its layout text.
        if (BaseApplication.user != null)
            tv_count.setText("" + BaseApplication.user.getCoin());
        Intent intent = getIntent();
        // getExtras() must be non-null and hold a serializable list under "items", or onCreate
        // throws here or in the loop below.
        items = (ArrayList<SignItem>) intent.getExtras().getSerializable("items");

        View il_one = findViewById(R.id.il_one);
        View il_two = findViewById(R.id.il_two);
        View il_three = findViewById(R.id.il_three);
        View il_four = findViewById(R.id.il_four);
        View il_five = findViewById(R.id.il_five);
        View il_six = findViewById(R.id.il_six);
        View il_seven = findViewById(R.id.il_seven);
        for (SignItem item : items) {

            // Ids are offset by 4: id 5 fills row one and id 11 fills row seven. Ids outside 5..11
            // match no case and are skipped, leaving that row unbound. A duplicate id binds the
            // same row twice, and the later item's click listener replaces the earlier one.
            switch (item.id - 4) {
                case 1:
                    new SignInItem().init(il_one, item);
                    break;
                case 2:
                    new SignInItem().init(il_two, item);
                    break;
                case 3:
                    new SignInItem().init(il_three, item);
                    break;
                case 4:
                    new SignInItem().init(il_four, item);
                    break;
                case 5:
                    new SignInItem().init(il_five, item);
                    break;
                case 6:
                    new SignInItem().init(il_six, item);
                    break;
                case 7:
                    new SignInItem().init(il_seven, item);
                    break;
            }
        }
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


    /**
     * Binds one row view to one SignItem and keeps the row's views so the click callback can
     * update exactly this row after a successful claim.
     */
    class SignInItem {

        ImageView iv_day;
        ImageView iv_img;
        ImageView iv_double;
        ImageView iv_cur;
        View v_root;
        TextView tv_cold;
        SignItem item;

        void init(View v, SignItem item) {
            this.v_root = v;
            iv_cur = (ImageView) v.findViewById(R.id.iv_cur);
            iv_day = (ImageView) v.findViewById(R.id.iv_day);
            iv_double = (ImageView) v.findViewById(R.id.iv_double);
            iv_img = (ImageView) v.findViewById(R.id.iv_img);
            tv_cold = (TextView) v.findViewById(R.id.tv_cold);
            this.item = item;

            // onSignClickListener is a field initializer, so it has already run before init's body
            // and is non-null here.
            tv_cold.setOnClickListener(onSignClickListener);
            // Make the image square once its width is known
            iv_img.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Unregistered on the first callback, so that setLayoutParams below, which
                    // requests another layout pass, does not resize again on every pass.
                    tv_cold.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv_img.getLayoutParams();
                    // The measured width is copied into the height, e.g. a width of 120 px gives a
                    // 120×120 image.
                    lp.width = iv_img.getWidth();
                    lp.height = lp.width;
                    iv_img.setLayoutParams(lp);
                    iv_img.forceLayout();
                }
            });
        }

        private View.OnClickListener onSignClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (signTask == null) {
                    // Kept in the activity field so onResult can dismiss it. Rows share this
                    // field, which the signTask guard keeps from being overwritten mid-request.
                    dialog = RollProgressDialog.showNetDialog(ActivitySignIn.this, false);
                    RequestSigninInsert request = new RequestSigninInsert();
                    signTask = new BaseAsyncTask(new BaseAsyncTask.CallBack() {
                        @Override
                        public void onResult(BaseResponseMessage response) {
                            // Cleared before the outcome is checked, so a new tap is accepted
                            // after success, after failure or after no response.
                            signTask = null;
                            dialog.dismiss();
                            // res_code 0 means claimed and -6 means already signed today. Any
                            // other non-null response shows the server's message, and a null
                            // response is treated as a connection failure.
                            if (response != null && response.res_code == 0) {
                                ToastShow.ShowLongMessage("签到成功", ActivitySignIn.this);
                                tv_cold.setText("已领" + item.coinNum + "金币");
                                // Disabled and greyed so this row cannot be claimed again on this
                                // screen; iv_cur is hidden to drop the current-day marker.
                                tv_cold.setEnabled(false);
                                tv_cold.setTextColor(Color.rgb(100, 100, 100));
                                iv_cur.setVisibility(View.INVISIBLE);
                                // The local total is raised by item.coinNum and saved without
                                // re-fetching from the server; tv_count shows the new value only
                                // when the animation ends.
                                BaseApplication.user.setCoin(BaseApplication.user.getCoin() + item.coinNum);
                                LoginStatusManager.saveUser(BaseApplication.user);
                                int location[] = new int[2];
                                iv_img.getLocationOnScreen(location);
                                // The TranslateAnimation arguments are deltas from tv_coin's own
                                // layout position. The start is the image's on-screen centre
                                // shifted back 10 px: an image at screen (100, 400) sized 120×120
                                // gives (150, 450). The end is tv_count's left and top within its
                                // parent plus 5.
                                animation = new TranslateAnimation(location[0] + iv_img.getWidth() / 2 - 10, tv_count.getLeft() + 5, location[1] + iv_img.getHeight() / 2 - 10, tv_count.getTop() + 5);
                                animation.setDuration(1000);
                                tv_coin.setVisibility(View.VISIBLE);
                                tv_coin.setText("" + item.coinNum);
                                animation.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                        tv_coin.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        // The count text is refreshed only as the floating label
                                        // finishes, so the number changes when the coin lands.
                                        tv_count.setText("" + BaseApplication.user.getCoin());
                                        tv_coin.setVisibility(View.INVISIBLE);
                                    }
                                });
                                tv_coin.startAnimation(animation);
                            } else if (response != null && response.res_code == -6) {
                                ToastShow.ShowLongMessage("您今日已签过到", ActivitySignIn.this);
                            } else if (response != null) {
                                ToastShow.ShowLongMessage(response.message, ActivitySignIn.this);
                            } else {
                                ToastShow.ShowLongMessage("服务器连接失败，签到异常", ActivitySignIn.this);
                            }
                        }
                    });


                    signTask.execute(request);
                }

            }
        };
    }
}
