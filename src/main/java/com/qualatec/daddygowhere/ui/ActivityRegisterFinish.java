/*
 * Second step of email registration: it receives an email and optional password from the launching
 * intent (or from saved state after recreation), asks the user for a password, and sends both in a
 * RequestRegister through a BaseAsyncTask. onCreate loads the data before building the views, and
 * the confirm button stays tied to the password field's contents. On success the returned login
 * data is stored in BaseApplication and LoginStatusManager, and the activity finishes with
 * RESULT_OK. If coins were granted, it first waits for a reward dialog to be acknowledged.
 */
package com.qualatec.daddygowhere.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.qualatec.daddygowhere.base.BaseActivity;
import com.qualatec.daddygowhere.net.BaseAsyncTask;
import com.qualatec.daddygowhere.net.BaseRequestMessage;
import com.qualatec.daddygowhere.net.BaseResponseMessage;
import com.qualatec.daddygowhere.net.RequestRegister;
import com.qualatec.daddygowhere.net.ResponseLogin;
import com.qualatec.daddygowhere.net.TkStringUtil;
import com.qualatec.daddygowhere.ui.dialog.DialogRemind;
import com.qualatec.daddygowhere.ui.dialog.RollProgressDialog;
import com.qualatec.daddygowhere.util.LoginStatusManager;
import com.qualatec.dadwheregoing.BaseApplication;
import com.qualatec.dadwheregoing.R;

import org.cocos2dx.javascript.AppActivity;

public class ActivityRegisterFinish extends BaseActivity {
    private TextView tv_pass_verify;
    private EditText et_password;
    private Button bt_confim;
    private ImageView iv_password_ok;
    private String email;
    private String password;
    /**
     * Progress dialog for the current registration request; it is replaced each time confirm is
     * tapped.
     */
    private AlertDialog dialog;
    /**
     * Holds the registration task in flight, or null when none has started or the last one was
     * cancelled by a new tap or by dismissing the progress dialog.
     */
    private BaseAsyncTask emailRegisterTask = null;
    private Context context;
    /**
     * Source of email and password: the intent extras, unless the activity is being recreated, in
     * which case the saved state bundle is used instead.
     */
    private Bundle mBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_finish);
        context = ActivityRegisterFinish.this;
        mBundle = getIntent().getExtras();
        // Saved state wins over the extras because onSaveInstanceState writes the same "email" and
        // "password" keys, so a recreated activity keeps the values it already had.
        if(savedInstanceState != null){
            mBundle = savedInstanceState;
        }
        // initData must run before initView, because the confirm listener reads the email field
        // that initData fills.
        initData();
        initView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("email", email);
        outState.putString("password", password);
    }

    private void initData() {
        if (mBundle != null) {
            email = mBundle.getString("email");
            password = mBundle.getString("password");
            // A missing password is stored as an empty string rather than null. An absent email
            // stays null and later fails the email check.
            password = password == null ? "" : password;
        }
    }


    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityRegisterFinish.this.onBackPressed();
            }
        });
        tv_pass_verify = (TextView) findViewById(R.id.tv_pass_verify);
        et_password = (EditText) findViewById(R.id.et_password);
        // The verification hint starts hidden, and nothing in this class shows it again.
        tv_pass_verify.setVisibility(View.INVISIBLE);
        bt_confim = (Button) findViewById(R.id.bt_confim);
        et_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button is enabled only while the field holds at least one character. For
                // example, deleting "a" down to "" disables it and swaps in the unable background.
                if (s.length() > 0) {
                    bt_confim.setEnabled(true);
                    bt_confim.setBackgroundResource(R.drawable.login_register);
                } else {
                    bt_confim.setEnabled(false);
                    bt_confim.setBackgroundResource(R.drawable.register_next_unable);
                }
            }
        });
        bt_confim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pass1 = et_password.getText().toString();
                // If the stored email does not pass TkStringUtil.isEmail, the tap is ignored
                // without any message. The password typed in the field is sent, not the one from
                // the bundle.
                if (TkStringUtil.isEmail(email)) {
                    RequestRegister message = new RequestRegister();
                    message.email = email;
                    message.pwd = pass1;
                    // A task that is still running is cancelled before a new one starts, so
                    // repeated taps leave this field pointing at only the newest request.
                    if (null != emailRegisterTask
                            && emailRegisterTask.getStatus() == AsyncTask.Status.RUNNING) {
                        emailRegisterTask.cancel(true);
                        emailRegisterTask = null;
                    }
                    dialog = RollProgressDialog.showNetDialog(context, true,
                            "正在注册，请稍后");
                    // Cancelling the progress dialog also cancels the running request and clears
                    // the field, so a later tap starts a fresh task.
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (null != emailRegisterTask
                                    && emailRegisterTask.getStatus() == AsyncTask.Status.RUNNING) {
                                emailRegisterTask.cancel(true);
                                emailRegisterTask = null;
                            }
                        }
                    });
                    emailRegisterTask = new BaseAsyncTask(new BaseAsyncTask.CallBack() {
                        @Override
                        public void onResult(BaseResponseMessage result) {
                            // The dialog is dismissed first so it never outlives the request,
                            // whichever branch follows.
                            if (null != dialog && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            // A null result is treated as failure to reach the server.
                            if (null == result) {
                                Toast.makeText(context, "注册失败，访问服务器出错", Toast.LENGTH_LONG)
                                        .show();
                            } else {
                                switch (result.res_code) {
                                    case 0:
                                        // The raw login JSON and its sstoken are saved in
                                        // BaseApplication only when the payload is a JSON object.
                                        if (result.result instanceof com.google.gson.JsonObject) {
                                            com.google.gson.JsonObject obj = result.result
                                                    .getAsJsonObject();
                                            BaseApplication.put("login", obj.toString());
                                            BaseApplication.put("sstoken", obj.get("sstoken")
                                                    .getAsString());
                                        }
                                        Toast.makeText(context, "注册成功", Toast.LENGTH_LONG).show();
                                        // The same payload is then parsed into ResponseLogin to
                                        // fill the in-memory session.
                                        ResponseLogin login = new Gson().fromJson(result.result,
                                                ResponseLogin.class);
                                        BaseApplication.sstoken = login.sstoken;
                                        BaseApplication.user = login.user;
                                        // A freshly registered user starts with the novice pack
                                        // marked unused, and any cached sign items are cleared
                                        // before the user is persisted.
                                        BaseApplication.user.setNovicePackUsed(false);
                                        AppActivity.signItems = null;
                                        LoginStatusManager.saveUser(BaseApplication.user);
                                        // With a positive coin balance, for example 100, a reward
                                        // dialog shows that amount, and the activity finishes only
                                        // when OK is tapped. With zero coins it finishes at once.
                                        if(login.user.getCoin() > 0){
                                            DialogRemind.Show(ActivityRegisterFinish.this, "恭喜您获得"+login.user.getCoin()+"金币新手大礼包", new DialogRemind.OnDialogClickListener() {
                                                @Override
                                                public void onOkClick() {
                                                    ActivityRegisterFinish.this.setResult(RESULT_OK);
                                                    ActivityRegisterFinish.this.finish();
                                                    // A zero-zero transition removes the exit animation
                                                    // when returning to the caller.
                                                    overridePendingTransition(0, 0);
                                                }
                                            });
                                        }else{
                                            ActivityRegisterFinish.this.setResult(RESULT_OK);
                                            ActivityRegisterFinish.this.finish();
                                            overridePendingTransition(0, 0);
                                        }
                                        break;
                                    // Each known failure code shows its own toast and leaves the
                                    // screen open so the user can try again. Codes not listed
                                    // reach default and show nothing.
                                    case -1:
                                        Toast.makeText(context, "注册失败，未知错误", Toast.LENGTH_LONG)
                                                .show();
                                        break;
                                    case -2:
                                        Toast.makeText(context, "邮箱已被注册，请重新输入",
                                                Toast.LENGTH_LONG).show();
                                        break;
                                    case -4:
                                        Toast.makeText(context, "注册失败，邮箱不能为空",
                                                Toast.LENGTH_LONG).show();
                                        break;
                                    case -5:
                                        Toast.makeText(context, "注册失败，密码不能为空",
                                                Toast.LENGTH_LONG).show();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    });
                    // The request message is handed to the task, and the callback above runs with
                    // the server response.
                    emailRegisterTask.execute(message);
                }
            }
        });
    }

}
