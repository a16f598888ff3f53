/*
 * Binds a new mobile number to the signed-in user in two stages. Pressing get-code first asks the
 * server whether the number is already bound (verifyPhone), and only when it is free does getCode
 * request an SMS. The verification code returned in that SMS response is stored in the static
 * codes map with its receive time, and lastGetTime starts the resend countdown that timeHandler
 * drives. onBand then checks the typed code against the stored entry on the device and, if it
 * matches within the validity window, sends the binding request; on success it updates and saves
 * the user. The two text watchers and the countdown handler together decide when the two buttons
 * are enabled.
 */
package com.qualatec.daddygowhere.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.qualatec.daddygowhere.base.BaseActivity;
import com.qualatec.daddygowhere.net.BaseAsyncTask;
import com.qualatec.daddygowhere.net.BaseRequestMessage;
import com.qualatec.daddygowhere.net.BaseResponseMessage;
import com.qualatec.daddygowhere.net.RequestBindingPhoneNumber;
import com.qualatec.daddygowhere.net.RequestCheckPhone;
import com.qualatec.daddygowhere.net.RequestSmsSendMessage;
import com.qualatec.daddygowhere.net.ResponseSmsSendMessage;
import com.qualatec.daddygowhere.ui.dialog.RollProgressDialog;
import com.qualatec.daddygowhere.util.LoginStatusManager;
import com.qualatec.daddygowhere.util.PatternUtil;
import com.qualatec.daddygowhere.vo.User;
import com.qualatec.dadwheregoing.BaseApplication;
import com.qualatec.dadwheregoing.R;
import com.umengsdk.ToastShow;

import java.util.HashMap;
import java.util.Timer;

/**
 * description:绑定手机号
 */
public class ActivityBandPhone extends BaseActivity {
    private Button bt_band;
    private Button bt_getcode;
    private Timer timer;
    private EditText et_phone;
    private EditText et_code;
    // validity period of a received verification code
    private static final long duration = 10 * 60 * 1000;
    // wait time before another code can be requested
    private static final long second = 60 * 1000;
    private AlertDialog dialog;
    /**
     * Static, so a running countdown carries over to a new instance of this activity; 0 means no
     * countdown is running, which the phone watcher checks before enabling get-code.
     */
    private static long lastGetTime = 0;
    /**
     * Keyed by phone number; a new successful request for the same number replaces the old entry,
     * and being static the entries outlive this activity instance.
     */
    private static HashMap<String, PhoneCode> codes = new HashMap<String, PhoneCode>();
    View ll_unband;
    View rl_band;
    /**
     * Ticks once a second while a countdown runs: each message reposts itself with a one-second
     * delay until at most a second remains.
     */
    private Handler timeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Example: with lastGetTime at t=0 ms, a tick at t=45000 gives dt=15000, so the button
            // reads (15) and another tick is queued; once dt is 1000 or less the countdown ends.
            long time = lastGetTime + second;
            long dt = time - System.currentTimeMillis();
            if (dt > 1000) {
                bt_getcode.setText("(" + dt / 1000 + ")后再次获取");
                bt_getcode.setEnabled(false);
                sendEmptyMessageDelayed(0, 1000);
            } else {
                // Resetting to 0 lets the phone watcher enable get-code again; here the button is
                // re-enabled only if the current text is a valid mobile number.
                lastGetTime = 0;
                bt_getcode.setText("获取验证码");
                if (TextUtils.isEmpty(et_phone.getText().toString()) || !PatternUtil.isMobile(et_phone.getText().toString())) {
                    bt_getcode.setEnabled(false);
                } else {
                    bt_getcode.setEnabled(true);
                }
            }
        }
    };

    User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bandphone);
        initData();
        initView();
    }

    @Override
    protected void onDestroy() {
        // Drops pending ticks so the self-reposting handler stops updating this activity's views
        // after it is destroyed.
        timeHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initData() {
        // The number is bound to the user held in application-level state; without one the screen
        // closes.
        user = BaseApplication.user;

        if (user == null) {
            finish();
        }
    }

    private void initView() {
        bt_band = (Button) findViewById(R.id.bt_band);
        rl_band = findViewById(R.id.rl_band);
        ll_unband = findViewById(R.id.ll_unband);
        bt_getcode = (Button) findViewById(R.id.bt_getcode);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_code = (EditText) findViewById(R.id.et_code);
        // One immediate tick: with lastGetTime 0 it only resets the button text and enables it for
        // a valid number, while a countdown left running by an earlier instance resumes showing
        // its seconds.
        timeHandler.sendEmptyMessage(0);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });


        et_code.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Band needs both a non-blank code and a valid mobile number; an invalid number
                // here also disables get-code.
                if (TextUtils.isEmpty(et_code.getText().toString().trim())) {
                    bt_band.setEnabled(false);
                } else if (TextUtils.isEmpty(et_phone.getText().toString()) || !PatternUtil.isMobile(et_phone.getText().toString())) {
                    bt_getcode.setEnabled(false);
                    bt_band.setEnabled(false);
                } else {
                    bt_band.setEnabled(true);
                }
            }
        });


        et_phone.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A valid number enables get-code only when no countdown is running; during a
                // countdown the handler re-enables it when the countdown ends.
                if (!TextUtils.isEmpty(s.toString()) && PatternUtil.isMobile(s.toString())) {
                    if (lastGetTime == 0) {
                        bt_getcode.setEnabled(true);
                    }
                    if (TextUtils.isEmpty(et_code.getText().toString().trim())) {
                        bt_band.setEnabled(false);
                    } else {
                        bt_band.setEnabled(true);
                    }
                } else {
                    bt_getcode.setEnabled(false);
                    bt_band.setEnabled(false);
                }
            }
        });

    }

    /**
     * Matches views by id; only the back icon is handled, and any other id does nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * 获取验证码
     *
     * @param v
     */
    public void onGetCode(View v) {
        // Rejects an invalid number, or the number already bound to this user, before any network
        // call.
        String phone = et_phone.getText().toString();
        if (!PatternUtil.isMobile(phone)) {
            ToastShow.ShowLongMessage("请输入正确的手机号", this);
            return;
        }
        if (phone.equals(user.getPhone())) {
            ToastShow.ShowLongMessage("当前号码与已绑定手机号相同", this);
            return;
        }

        // verifyPhone shows the progress dialog, which stays up until getCode finishes or an error
        // dismisses it.
        verifyPhone(phone);

    }

    /**
     * 绑定手机号
     *
     * @param v
     */
    public void onBand(View v) {
        final String phone = et_phone.getText().toString().trim();
        String code = et_code.getText().toString();
        // The check runs against the stored entry: one must exist for this number, the typed code
        // must equal it exactly, and its receive time must be within duration (10 minutes).
        // Example: a code stored at t=0 ms passes while now is at most 600000 ms.
        if (!codes.containsKey(phone) || !code.equals(codes.get(phone).code) || !(codes.get(phone).time >= System.currentTimeMillis() - duration)) {
            ToastShow.ShowLongMessage("验证码不正确，请重新输入", this);
            return;
        }
        showRollDialog();
        RequestBindingPhoneNumber requestBindingPhoneNumber = new RequestBindingPhoneNumber();
        requestBindingPhoneNumber.phone = phone;
        // Each listed res_code dismisses the dialog itself; any other value throws out of
        // onResult.
        new BaseAsyncTask(new BaseAsyncTask.CallBack2() {


            @Override
            public void onResult(BaseResponseMessage result) throws Exception {
                switch (result.res_code) {
                    case -4:
                        //手机号已存在
                        dismissDialog();
                        ToastShow.ShowLongMessage("该手机号已存在", ActivityBandPhone.this);
                        break;
                    case -3:
                        //手机号为空
                        dismissDialog();
                        ToastShow.ShowLongMessage("手机号不能为空", ActivityBandPhone.this);
                        break;
                    case -2:
                        //用户登录验证失败
                        dismissDialog();
                        ToastShow.ShowLongMessage("用户登录验证失败,请重新登录后重试", ActivityBandPhone.this);
                        break;
                    case -1:
                        //服务器异常
                        dismissDialog();
                        ToastShow.ShowLongMessage("服务器异常,请重试", ActivityBandPhone.this);
                        break;
                    case 0:
                        // On success the new number goes into the user object, the
                        // application-level copy and persistent storage before the screen closes.
                        user.setPhone(phone);
                        BaseApplication.user = user;

                        LoginStatusManager.saveUser(user);
                        dismissDialog();
                        ToastShow.ShowLongMessage("手机号绑定成功", ActivityBandPhone.this);
                        finish();
                        break;
                    default:
                        throw new Exception("");
                }

            }

            @Override
            public void onError(Exception e) {
                ToastShow.ShowLongMessage("手机号绑定失败，请重试", ActivityBandPhone.this);
                dismissDialog();
            }
        }).execute(new BaseRequestMessage[]{requestBindingPhoneNumber});
    }

    /**
     * 解绑定
     *
     * @param v
     */
    public void onUnBand(View v) {
    }

    private void showRollDialog() {
        // Keeps the dialog reference so dismissDialog can close it; each call replaces the
        // previous reference.
        dialog = RollProgressDialog.showNetDialog(this, false);
    }

    private void dismissDialog() {
        // The check lets the many result and error paths call this even when no dialog is showing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void verifyPhone(final String phone) {
        showRollDialog();
        RequestCheckPhone request = new RequestCheckPhone();
        request.phone = phone;
        new BaseAsyncTask(new BaseAsyncTask.CallBack2() {

            @Override
            public void onResult(BaseResponseMessage result) throws Exception {

                // -2 means the number belongs to another account; 0 moves on to sending the SMS,
                // leaving the dialog open for getCode to dismiss.
                switch (result.res_code) {
                    case -2:
                        //手机号已被绑定
                        dismissDialog();
                        ToastShow.ShowLongMessage("该手机号已绑定其他账号，请直接登录或更换手机号", ActivityBandPhone.this);
                        break;
                    case 0:
                        //手机号未被绑定
                        getCode(phone);
                        break;
                    default:
                        throw new Exception("");
                }
            }

            @Override
            public void onError(Exception e) {
                ToastShow.ShowLongMessage("获取验证码失败,请重试", ActivityBandPhone.this);
                dismissDialog();
            }
        }).execute(new BaseRequestMessage[]{request});

    }

    private void getCode(final String phone) {
        RequestSmsSendMessage request = new RequestSmsSendMessage();
        // The request names a fixed SMS template and the target number.
        request.templateId = "smsTpl:3f1baf05b82d452e91efc9f15055c4f9";
        request.mobileNumber = phone;
        new BaseAsyncTask(new BaseAsyncTask.CallBack2() {

            @Override
            public void onResult(BaseResponseMessage result) throws Exception {

                switch (result.res_code) {
                    case 0:
                        // The JSON payload in result.result is parsed into the SMS response; at
                        // least one successful send is required, otherwise the throw skips storing
                        // the code and starting the countdown.
                        ResponseSmsSendMessage res = (new Gson()).fromJson(result.result, ResponseSmsSendMessage.class);
                        if (res.successCount >= 1) {
                            PhoneCode code = new PhoneCode();
                            code.code = res.verCode;
                            code.time = System.currentTimeMillis();
                            codes.put(phone, code);
                        } else {
                            throw new Exception("");
                        }
                        // The countdown starts only after a confirmed send: lastGetTime is set,
                        // then one tick disables get-code for the next 60 seconds.
                        lastGetTime = System.currentTimeMillis();
                        timeHandler.sendEmptyMessage(0);
                        dismissDialog();
                        break;
                    default:
                        throw new Exception("");
                }
            }

            @Override
            public void onError(Exception e) {
                ToastShow.ShowLongMessage("获取验证码失败,请重试", ActivityBandPhone.this);
                dismissDialog();
            }
        }).execute(new BaseRequestMessage[]{request});

    }

    /**
     * Holds the received code text and its receive time in epoch milliseconds, which onBand
     * compares against duration.
     */
    private static class PhoneCode {
        String code;
        long time;
    }

}
