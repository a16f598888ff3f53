/*
 * Redeems a typed code for coins and animates the new balance into the coin counter. onCreate and
 * onActivityResult both run initData and then initView, so returning from the login screen
 * re-reads the user's coins and rebinds every view and listener. The confirm button checks the
 * code and the login, shows a progress dialog and starts a BaseAsyncTask that reports to
 * exChangeCallBack. On success the user's coins are updated and saved, then showAnimation moves a
 * coin image toward the counter and, after a second animation, writes the saved balance into
 * tv_count.
 */
package com.qualatec.daddygowhere.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualatec.daddygowhere.base.BaseActivity;
import com.qualatec.daddygowhere.net.BaseAsyncTask;
import com.qualatec.daddygowhere.net.BaseResponseMessage;
import com.qualatec.daddygowhere.net.RequestExchangeCDKey;
import com.qualatec.daddygowhere.ui.dialog.RollProgressDialog;
import com.qualatec.daddygowhere.util.LoginStatusManager;
import com.qualatec.dadwheregoing.BaseApplication;
import com.qualatec.dadwheregoing.R;
import com.umengsdk.ToastShow;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityExchange extends BaseActivity {
    ImageView iv_coin, iv_confim;
    EditText et_code;
    private View v_count;
    TextView tv_count;
    private View iv_coin_cur;
    /**
     * Balance shown when the screen is built; it stays 0 when no user is logged in. A successful
     * exchange does not change this field, because the counter text is refreshed from
     * BaseApplication.user instead.
     */
    long coin = 0;
    /**
     * Request code for the login screen; onActivityResult does not check it and refreshes the
     * screen for any returning result.
     */
    private final int REQUEST_LOGIN = 10011;
    AlertDialog dialog;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange);
        //加载数据
        initData();

        initView();
    }

    private boolean initData() {
        if (BaseApplication.user != null) {
            coin = BaseApplication.user.getCoin();
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        initData();
        initView();
    }

    private void initView() {
        iv_coin = (ImageView) findViewById(R.id.iv_coin);
        iv_confim = (ImageView) findViewById(R.id.iv_confim);
        et_code = (EditText) findViewById(R.id.et_code);
        v_count = findViewById(R.id.ll_count);
        tv_count = (TextView) findViewById(R.id.tv_count);
        iv_coin_cur = findViewById(R.id.iv_coin_cur);

        tv_count.setText("" + coin);
        // A zero balance hides the counter; it becomes visible again after a successful exchange
        // finishes its animations.
        if(coin == 0){
            tv_count.setVisibility(View.INVISIBLE);
        }else{
            tv_count.setVisibility(View.VISIBLE);
        }

        findViewById(R.id.tv_count).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityExchange.this.startActivity(new Intent(ActivityExchange.this,ActivityWallet.class));
            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_confim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String key = et_code.getText().toString();
                // Only an empty code is rejected here; text made only of spaces is not trimmed and
                // is sent as typed.
                if (key.length() == 0) {
                    ToastShow.ShowLongMessage("请输入兑换码", ActivityExchange.this);
                } else {
                    if (BaseApplication.user == null) {
                        // When not logged in, the login screen opens for a result and the typed
                        // code stays in the field, so confirm can be pressed again once
                        // onActivityResult has reloaded the coin count.
                        startActivityForResult(new Intent(ActivityExchange.this, ActivityLogin2.class), REQUEST_LOGIN);
                        ToastShow.ShowLongMessage("兑换前请先登录",ActivityExchange.this);
                    } else {
                        dialog = RollProgressDialog.showNetDialog(ActivityExchange.this, false);
                        RequestExchangeCDKey request = new RequestExchangeCDKey();
                        request.cdKey = key;
                        new BaseAsyncTask(exChangeCallBack).execute(request);
                    }
                }
            }
        });


    }

    BaseAsyncTask.CallBack exChangeCallBack = new BaseAsyncTask.CallBack() {
        @Override
        public void onResult(BaseResponseMessage response) {
            // The dialog is dismissed before anything else so it closes on every outcome,
            // including a null response, which shows no message at all.
            if (dialog != null) {
                dialog.dismiss();
            }
            if (response != null) {
                // Result codes other than 0 through -4 fall through the switch with no message.
                switch (response.res_code) {
                    case 0:
                        try {
                            // The result is parsed as JSON and remainCoin is stored as the user's
                            // whole balance; optInt gives 0 if the key is missing. A JSONException
                            // skips saving and the animation, so the old balance stays.
                            int coin = new JSONObject(response.result.toString()).optInt("remainCoin");
                            BaseApplication.user.setCoin(coin);
                            LoginStatusManager.saveUser(BaseApplication.user);
                            showAnimation();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case -1:
                        ToastShow.ShowLongMessage("服务器异常，请重试",ActivityExchange.this);
                        break;
                    case -2:
                        ToastShow.ShowLongMessage("用户异常，请重新登录后重试",ActivityExchange.this);
                        break;
                    case -3:
                        ToastShow.ShowLongMessage("兑换码已使用",ActivityExchange.this);
                        break;
                    case -4:
                        ToastShow.ShowLongMessage("兑换码无效",ActivityExchange.this);
                        break;
                }
            }

        }
    };

    private void showAnimation(){
        final int[] location = new int[2];
        //禁用 按钮的 ontouch功能
        iv_confim.setEnabled(false);
        iv_coin.getLocationOnScreen(location);
        //移动动画
        TranslateAnimation animation = new TranslateAnimation( location[0], v_count.getLeft() + 5, location[1], tv_count.getTop() + v_count.getTop() + 5);
        animation.setDuration(1000);
        iv_coin_cur.setVisibility(View.VISIBLE);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                iv_coin_cur.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                iv_coin_cur.setVisibility(View.INVISIBLE);
                iv_confim.setEnabled(true);
                //进行放大缩小动画
                Animation ani = AnimationUtils.loadAnimation(ActivityExchange.this,R.anim.sign_coin);
                //放大缩小动画停止后，刷新最新的金币数
                ani.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The count is read from BaseApplication.user, which the callback already
                        // updated and saved, so the shown value matches the stored balance.
                        tv_count.setText("" + BaseApplication.user.getCoin());
                        tv_count.setVisibility(View.VISIBLE);
                    }
                });
                v_count.startAnimation(ani);
            }
        });
        iv_coin_cur.startAnimation(animation);
    }


}
