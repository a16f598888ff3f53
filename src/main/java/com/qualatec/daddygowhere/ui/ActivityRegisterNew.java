/*
 * Registers a new account by phone number, SMS code and password, then signs the new user in.
 * Edits to the phone, code and password fields re-evaluate which buttons are enabled, using the
 * shared phone field. Tapping the code button first checks the number with the server. If the
 * number is available, it starts the countdown and requests an SMS; the returned code and its
 * timestamp go into the static map under that number, and regPhone records the number. Tapping
 * register compares the typed code with that stored entry and checks its age before sending the
 * registration request. On success the token and user are stored in BaseApplication and the screen
 * finishes with RESULT_OK.
 */
package com.qualatec.daddygowhere.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.qualatec.daddygowhere.base.BaseActivity;
import com.qualatec.daddygowhere.net.BaseAsyncTask;
import com.qualatec.daddygowhere.net.BaseRequestMessage;
import com.qualatec.daddygowhere.net.BaseResponseMessage;
import com.qualatec.daddygowhere.net.RequestCheckPhone;
import com.qualatec.daddygowhere.net.RequestRegister;
import com.qualatec.daddygowhere.net.RequestSmsSendMessage;
import com.qualatec.daddygowhere.net.ResponseLogin;
import com.qualatec.daddygowhere.net.ResponseSmsSendMessage;
import com.qualatec.daddygowhere.ui.adapter.NoneEmojiInputFilter;
import com.qualatec.daddygowhere.ui.dialog.DialogRemind;
import com.qualatec.daddygowhere.ui.dialog.RollProgressDialog;
import com.qualatec.daddygowhere.ui.view.TimeButton;
import com.qualatec.daddygowhere.util.LoginStatusManager;
import com.qualatec.daddygowhere.util.PatternUtil;
import com.qualatec.dadwheregoing.BaseApplication;
import com.qualatec.dadwheregoing.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2dx.javascript.AppActivity;

/**
 * Three task fields (phone check, SMS request, registration) each hold at most one request of
 * their kind; a new check or registration cancels a running one of the same kind first.
 */
public class ActivityRegisterNew extends BaseActivity {
    private Context context;
    private AlertDialog dialog;
    private String phone;
    private BaseAsyncTask phoneRegisterTask = null;//手机注册
    private BaseAsyncTask phoneCheckTask = null;//验证手机号码
    private EditText et_phone;//输入手机号码的EditText
    private Button bt_completed_register;//完成注册的Button
    private EditText et_password1;//设置密码的EditText
    private EditText et_identify_code;//输入验证码的EditText
    private TimeButton bt_get_identify;//获取验证码的Button
    private BaseAsyncTask getIdentifyTask = null;//获取验证码
    /**
     * Static, so it outlives a single instance of the screen; it is set only after an SMS request
     * succeeds, and registration accepts a code only while this equals the trimmed phone field.
     */
    private static String regPhone = "";//获取验证码的手机号码
    /**
     * Keyed by phone number; each value put here is the instance's phoneCode object, which is
     * updated in place on every successful SMS request.
     */
    private static HashMap<String, PhoneCode> map = new HashMap<String, PhoneCode>();//保存手机号码和验证码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_register_new);
        context = this;
        bt_get_identify = (TimeButton) findViewById(R.id.bt_get_identify);
        //倒计时按钮的监听
        bt_get_identify.setmOnTimerOutListener(onTimerOutListener);
        // Paired with the bt_get_identify.onDestroy call in onDestroy, which runs before the
        // activity's own teardown.
        bt_get_identify.onCreate(savedInstanceState);
        // The length passed is 60 * 1000 = 60000.
        bt_get_identify.setTextAfter("后再次获取").setTextBefore("获取验证码").setLenght(60 * 1000L);
        // initView must run before initData: setText in initData fires the phone watcher, which
        // reads et_identify_code, et_password1 and bt_completed_register, and those are assigned
        // only near the end of initView.
        initView();
        initData();
    }

    private void initData() {
        Intent mBundle = getIntent();
        if (mBundle != null) {
            // A non-empty "phone" extra pre-fills the field, and the resulting watcher run sets
            // the initial button states.
            String phoneNumber = mBundle.getStringExtra("phone");
            if (!TextUtils.isEmpty(phoneNumber)) {
                et_phone.setText(phoneNumber);
            }
        }
    }


    private void initView() {
        //点击返回按钮退出
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        //输入手机号码的EditText
        et_phone = (EditText) findViewById(R.id.et_phone);
        //对输入事件进行监听
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The phone field is shared with the click and focus listeners; here it holds the
                // untrimmed text, while the code button's click handler overwrites it with the
                // trimmed text.
                phone = et_phone.getText().toString();
                //手机号
                if (phone.length() == 11 && PatternUtil.isMobile(phone)) {
                    //倒计时结束后才可获取验证码
                    if (bt_get_identify.time <= 0) {
                        bt_get_identify.setEnabled(true);
                    } else {
                        // Keeps the button disabled while a countdown is running, even if the
                        // number is edited to another valid one.
                        bt_get_identify.setEnabled(false);
                    }
                } else {
                    bt_get_identify.setEnabled(false);
                }
                String verCode = et_identify_code.getText().toString().trim();
                String pwd = et_password1.getText().toString().trim();
                // Same rule as the other two watchers, e.g. password "abc123" (6 after trimming),
                // code "1" and a valid phone enable registration; no upper password limit is
                // checked here.
                if (pwd.length() >= 6 && verCode.length() > 0 && PatternUtil.isMobile(phone)) {
                    bt_completed_register.setEnabled(true);
                } else {
                    bt_completed_register.setEnabled(false);
                }
            }
        });
        //获取验证码的Button监听
        bt_get_identify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phone = et_phone.getText().toString().trim();
                if (phone != null) {
                    RequestCheckPhone message = new RequestCheckPhone();
                    message.phone = phone;
                    // Cancels an earlier check still in flight, so that at most one check result
                    // reaches the dialog and callback.
                    if (phoneCheckTask != null && phoneCheckTask.getStatus() == AsyncTask.Status.RUNNING) {
                        phoneCheckTask.cancel(true);
                        phoneCheckTask = null;
                    }
                    dialog = RollProgressDialog.showNetDialog(context, true, "正在获取验证码，请稍后");
                    // Cancelling the progress dialog also cancels the check task, so no callback
                    // runs after the user backs out.
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (phoneCheckTask != null && phoneCheckTask.getStatus() == AsyncTask.Status.RUNNING) {
                                phoneCheckTask.cancel(true);
                                phoneCheckTask = null;
                            }
                        }
                    });
                    phoneCheckTask = new BaseAsyncTask(new BaseAsyncTask.CallBack() {
                        @Override
                        public void onResult(BaseResponseMessage result) {
                            // The dialog is dismissed before any branch, so every outcome,
                            // including a null result, clears it.
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            if (result == null) {
                                Toast.makeText(context, "网络异常，请稍后再试", Toast.LENGTH_LONG).show();
                            } else {
                                // 0 means the number may be registered, -1 is a server error, -2
                                // means already registered; any other code is ignored silently.
                                switch (result.res_code) {
                                    case 0:
                                        //开始倒计时
                                        bt_get_identify.startTimerCount();
                                        RequestSmsSendMessage message = new RequestSmsSendMessage();
                                        message.mobileNumber = phone;

                                        // No progress dialog covers this request; a null result or
                                        // res_code -1 shows an error, and any other code is
                                        // treated as success and parsed.
                                        getIdentifyTask = new BaseAsyncTask(new BaseAsyncTask.CallBack() {
                                            @Override
                                            public void onResult(BaseResponseMessage result) throws Exception {
                                                if (result == null) {
                                                    Toast.makeText(context, "网络异常，请稍后再试", Toast.LENGTH_LONG).show();
                                                } else if (result.res_code == -1) {
                                                    Toast.makeText(context, "服务器异常，请稍后再试", Toast.LENGTH_LONG).show();
                                                } else {
                                                    // The server returns the code itself in verCode, and
                                                    // registration compares the typed code against this
                                                    // stored copy rather than sending it back.
                                                    ResponseSmsSendMessage repIdenCode = new Gson().fromJson(result.result, ResponseSmsSendMessage.class);
                                                    Toast.makeText(context, "获取验证码成功", Toast.LENGTH_LONG).show();
                                                    phoneCode.code = repIdenCode.verCode;
                                                    phoneCode.time = System.currentTimeMillis();
                                                    // The entry and regPhone use the phone value
                                                    // captured when the code button was tapped, so a
                                                    // later edit to the field makes the stored code
                                                    // unusable.
                                                    map.put(phone, phoneCode);
                                                    regPhone = phone;
                                                }
                                            }
                                        });
                                        getIdentifyTask.execute(message);
                                        break;
                                    case -1:
                                        Toast.makeText(context, "服务器异常，请稍后再试", Toast.LENGTH_LONG).show();
                                        break;
                                    case -2:
                                        Toast.makeText(context, "该号码已注册，请重新输入", Toast.LENGTH_LONG).show();
                                        break;
                                }

                            }

                        }
                    });
                    phoneCheckTask.execute(message);
                }
            }
        });
        et_identify_code = (EditText) findViewById(R.id.et_identify_code);
        et_identify_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String verCode = et_identify_code.getText().toString().trim();
                String pwd = et_password1.getText().toString().trim();
                // Needs a trimmed password of at least 6 characters, a non-empty code and a valid
                // phone; the isEmpty check on pwd is implied by the length check.
                if (!TextUtils.isEmpty(pwd) && pwd.length() >= 6
                        && !TextUtils.isEmpty(verCode) && !TextUtils.isEmpty(phone)
                        && PatternUtil.isMobile(phone)) {
                    bt_completed_register.setEnabled(true);
                } else {
                    bt_completed_register.setEnabled(false);
                }
            }
        });
        et_identify_code.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Warns only when a number has been typed and is invalid; an empty phone field
                // gives no message.
                if (hasFocus && !TextUtils.isEmpty(phone) && !PatternUtil.isMobile(phone)) {
                    Toast.makeText(context, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
                }
            }
        });
        //输入密码
        et_password1 = (EditText) findViewById(R.id.et_password1);
        et_password1.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String verCode = et_identify_code.getText().toString().trim();
                String pwd = et_password1.getText().toString().trim();
                if (!TextUtils.isEmpty(pwd) && pwd.length() >= 6
                        && !TextUtils.isEmpty(verCode) && !TextUtils.isEmpty(phone)
                        && PatternUtil.isMobile(phone)) {
                    bt_completed_register.setEnabled(true);
                } else {
                    bt_completed_register.setEnabled(false);
                }
                // Runs on every edit, so the empty-password hint shows after deleting the last
                // character, and the length hint shows at 20 characters or more.
                if (TextUtils.isEmpty(pwd)) {
                    Toast.makeText(context, "请输入6位以上的密码", Toast.LENGTH_LONG).show();
                } else if (!TextUtils.isEmpty(pwd) && pwd.length() >= 20) {
                    Toast.makeText(context, "密码长度不超过20位", Toast.LENGTH_LONG).show();
                }
            }
        });

        // setFilters replaces every filter already on the field, including any length limit set in
        // the layout.
        et_password1.setFilters(new InputFilter[]{new NoneEmojiInputFilter()});
        et_password1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String pwd = et_password1.getText().toString().trim();
                if (hasFocus) {
                    if (TextUtils.isEmpty(pwd)) {
                        Toast.makeText(context, "请输入6位以上的密码", Toast.LENGTH_LONG).show();
                    } else if (!TextUtils.isEmpty(pwd) && pwd.length() >= 20) {
                        Toast.makeText(context, "密码长度不超过20位", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        //完成注册的Button
        bt_completed_register = (Button) findViewById(R.id.bt_completed_register);
        bt_completed_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //密码中含有汉字的提示
                boolean b = isContainsChinese(et_password1.getText().toString());
                if (b) {
                    Toast.makeText(context, "密码中不能包含中文，请重新设置密码", Toast.LENGTH_LONG).show();
                    return;
                }
                String code = et_identify_code.getText().toString().trim();
                // Three conditions: some code is stored, the typed code matches the one for
                // regPhone, and regPhone still equals the trimmed phone field, e.g. a code sent to
                // one number is rejected after the field is changed to another.
                if (map.size() != 0 && code.equals(map.get(regPhone).code) && regPhone.equals(et_phone.getText().toString().trim())) {
                    // 600000 ms is 10 minutes from the moment the SMS response arrived.
                    if (System.currentTimeMillis() - map.get(regPhone).time > 600000) {
                        Toast.makeText(context, "验证码失效，请重新获取", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Sent untrimmed, so surrounding spaces become part of the password even
                    // though the enabling checks measured the trimmed length.
                    final String pass1 = et_password1.getText().toString();

                    // Uses the shared phone field; if it fails isMobile, the tap does nothing and
                    // shows no message.
                    if (PatternUtil.isMobile(phone)) {
                        RequestRegister message = new RequestRegister();
                        message.phone = phone;
                        message.pwd = pass1;
                        // Registration here is by phone only, so no email is sent.
                        message.email = null;
                        if (phoneRegisterTask != null && phoneRegisterTask.getStatus() == AsyncTask.Status.RUNNING) {
                            phoneRegisterTask.cancel(true);
                            phoneRegisterTask = null;
                        }
                        dialog = RollProgressDialog.showNetDialog(context, true, "正在注册，请稍候");
                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {

                                if (phoneRegisterTask != null && phoneRegisterTask.getStatus() == AsyncTask.Status.RUNNING) {
                                    phoneRegisterTask.cancel(true);
                                    phoneRegisterTask = null;
                                }
                            }
                        });

                        phoneRegisterTask = new BaseAsyncTask(new BaseAsyncTask.CallBack() {
                            @Override
                            public void onResult(BaseResponseMessage result) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                if (result == null) {
                                    Toast.makeText(context, "注册失败，请稍后再试", Toast.LENGTH_LONG).show();

                                } else {
                                    switch (result.res_code) {
                                        case 0:
                                            // The raw login JSON and its sstoken are stored
                                            // through BaseApplication.put only when result is a
                                            // JsonObject; the parse below runs either way.
                                            if (result.result instanceof JsonObject) {
                                                JsonObject obj = (JsonObject) result.result;
                                                BaseApplication.put("login", obj.toString());
                                                BaseApplication.put("sstoken", obj.get("sstoken").getAsString());

                                            }

                                            Toast.makeText(context, "恭喜你，注册成功", Toast.LENGTH_LONG).show();

                                            // The same result is parsed again into ResponseLogin
                                            // to fill the static session fields on
                                            // BaseApplication.
                                            ResponseLogin login = new Gson().fromJson(result.result, ResponseLogin.class);
                                            System.out.println("result:" + result.result);
                                            BaseApplication.sstoken = login.sstoken;
                                            BaseApplication.user = login.user;
                                            // A new account is marked as not having used the
                                            // novice pack, and AppActivity.signItems is reset to
                                            // null before the user is saved.
                                            BaseApplication.user.setNovicePackUsed(false);
                                            AppActivity.signItems = null;
                                            // 保存用户数据
                                            LoginStatusManager.saveUser(BaseApplication.user);
                                            // With a positive coin balance, finishing waits for
                                            // the OK click on the gift dialog; otherwise the
                                            // screen finishes at once.
                                            if (BaseApplication.user.getCoin() > 0) {
                                                DialogRemind.Show(ActivityRegisterNew.this, "恭喜您获得" + BaseApplication.user.getCoin() + "金币新手大礼包", new DialogRemind.OnDialogClickListener() {
                                                    @Override
                                                    public void onOkClick() {
                                                        // 注册成功，返回上一页面
                                                        setResult(RESULT_OK);
                                                        finish();
                                                        // Passing 0 for both animations removes the exit
                                                        // transition.
                                                        overridePendingTransition(0, 0);
                                                    }
                                                });
                                            } else {
                                                // 注册成功，返回上一页面
                                                setResult(RESULT_OK);
                                                finish();
                                                overridePendingTransition(0, 0);
                                            }
                                            break;
                                        // Any code other than 0 and -1 shows no message, although
                                        // the progress dialog is already gone.
                                        case -1:
                                            Toast.makeText(context, "注册失败，请稍后再试", Toast.LENGTH_LONG).show();
                                            break;

                                    }

                                }
                            }
                        });
                        phoneRegisterTask.execute(message);
                    }
                } else {
                    // Reached when no code is stored, the code differs, or the phone was changed
                    // after the code was sent.
                    Toast.makeText(context, "验证码错误,请重试", Toast.LENGTH_LONG).show();
                }


            }
        });
    }

    /**
     * 倒计时计时结束回调
     */
    private TimeButton.OnTimerOutListener onTimerOutListener = new TimeButton.OnTimerOutListener() {
        @Override
        public void onTimerOut(TimeButton button) {
            // Checks the untrimmed field with isMobile only, without the 11-character rule the
            // phone watcher applies.
            if (PatternUtil.isMobile(et_phone.getText().toString())) {
                button.setEnabled(true);
            } else {
                button.setEnabled(false);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Stops the button before the activity's own teardown runs.
        bt_get_identify.onDestroy();
        super.onDestroy();
    }

    //检测密码中是否含有汉字
    private boolean isContainsChinese(String str) {
        // Matches one character in the range U+4E00 to U+9FA5, so "abc中" returns true at the first
        // find and "abc123" returns false.
        String regEx = "[\\u4e00-\\u9fa5]";
        Matcher mMatcher = Pattern.compile(regEx).matcher(str);
        while (mMatcher.find()) {
            return true;
        }
        return false;
    }

    /**
     * 时间和验证码类
     */
    private static class PhoneCode {
        /**
         * The code as returned by the server in verCode.
         */
        String code; //验证码
        /**
         * The value of System.currentTimeMillis() when the SMS response arrived, used for the
         * 10-minute expiry.
         */
        long time; //时间
    }

    /**
     * A single instance per activity, reused for each successful SMS and referenced by the static
     * map.
     */
    private PhoneCode phoneCode = new PhoneCode();

}
