/*
 * Registers a new user on a screen with two tabs, email and phone, switched by toggling selected
 * state and visibility. The email tab checks the address format when the field loses focus and
 * asks the server whether it is already taken. The confirm button re-checks the format and that
 * both passwords match, then sends a RequestRegister. On res_code 0 it stores the login JSON and
 * token in BaseApplication, parses a ResponseLogin, saves the user and goes back. The phone tab's
 * buttons only show toasts. Each request task is kept in a field so that a running one can be
 * cancelled before a new one starts. onCreate calls initData before initView because the views are
 * given the drawables it prepares.
 */
package com.qualatec.daddygowhere.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.qualatec.daddygowhere.net.RequestCheckEmail;
import com.qualatec.daddygowhere.net.RequestRegister;
import com.qualatec.daddygowhere.net.ResponseLogin;
import com.qualatec.daddygowhere.net.TkStringUtil;
import com.qualatec.daddygowhere.util.LoginStatusManager;
import com.qualatec.dadwheregoing.BaseApplication;
import com.qualatec.dadwheregoing.R;

/**
 * 注册Activity，负责新用户的注册
 */

public class ActivityRegister2 extends BaseActivity{

    private TextView tv_email_register;
    private TextView tv_phone_register;
    private View v_phone;
    private View v_email;
    private Context context;
    private Button bt_confim;
    private EditText et_email;
    private EditText et_password;
    private EditText et_password2;
    private TextView tv_email_verify;
    private TextView tv_pass_verify;
    private TextView tv_pass_verify2;
    private Drawable draw_ok;
    private Drawable draw_error;
    /**
     * Pixel size of one dp, used to size the status icons to 16dp. At a density of 3, dp_unit is 3
     * and the bounds become 0,0,48,48.
     */
    private int dp_unit;
    private ImageView iv_email_ok;
    private ImageView iv_password_ok;
    private ImageView iv_password_ok2;
    /**
     * Each task field holds the latest request of its kind so that a still-running one can be
     * cancelled before it is replaced.
     */
    private BaseAsyncTask emailCheckTask;
    private BaseAsyncTask emailRegisterTask;
    private BaseAsyncTask phoneCheckTask;
    private BaseAsyncTask phoneRegisterTask;
    private EditText et_phone;
    private ImageView iv_phone_ok;
    private TextView tv_phone_verify;
    private EditText et_code;
    private TextView tv_get_code;
    private TextView tv_code_verify;
    private Button bt_next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        this.setContentView(R.layout.activity_register2);
        // initView hands draw_ok and draw_error to views, so they and their bounds must exist
        // first.
        initData();
        initView();
    }
    
    private void initData() {
        dp_unit = getResources().getDimensionPixelSize(R.dimen.dp_1);
        draw_ok = getResources().getDrawable(R.drawable.register_ok);
        draw_error = getResources().getDrawable(R.drawable.register_error);
        // setCompoundDrawables draws with the bounds already set on the drawable, so they are
        // fixed here.
        draw_ok.setBounds(0, 0, 16*dp_unit, 16*dp_unit);
        draw_error.setBounds(0, 0, 16*dp_unit, 16*dp_unit);
    }


    private void initView() {
        v_phone = findViewById(R.id.v_phone);
        v_email = findViewById(R.id.v_email);
        tv_email_register = (TextView) findViewById(R.id.tv_register_email);
        tv_phone_register = (TextView) findViewById(R.id.tv_register_phone);
        // The two tab listeners mirror each other. Selecting one tab deselects the other and shows
        // only its panel.
        tv_email_register.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tv_email_register.setSelected(true);
                tv_phone_register.setSelected(false);
                v_phone.setVisibility(View.GONE);
                v_email.setVisibility(View.VISIBLE);
            }
        });
        tv_phone_register.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tv_email_register.setSelected(false);
                tv_phone_register.setSelected(true);
                v_phone.setVisibility(View.VISIBLE);
                v_email.setVisibility(View.GONE);
            }
        });
        
        this.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ActivityRegister2.this.onBackPressed();
            }
        });

        // The screen opens on the email tab. The phone tab text starts unselected.
        tv_email_register.setSelected(true);
        v_phone.setVisibility(View.GONE);
        v_email.setVisibility(View.VISIBLE);
        
        initEmailRegister();
        initPhoneRegister();
    }

    /**初始化邮箱注册页面*/
    private void initEmailRegister() {
        tv_pass_verify2 = (TextView) findViewById(R.id.tv_pass_verify2);
        tv_pass_verify = (TextView) findViewById(R.id.tv_pass_verify);
        tv_email_verify = (TextView) findViewById(R.id.tv_email_verify);
        // Each hint text carries the error icon on its left. The hints stay invisible until a
        // check fails.
        tv_pass_verify2.setCompoundDrawables(draw_error, null, null, null);
        tv_pass_verify.setCompoundDrawables(draw_error, null, null, null);
        tv_email_verify.setCompoundDrawables(draw_error, null, null, null);
        tv_pass_verify.setVisibility(View.INVISIBLE);
        tv_pass_verify2.setVisibility(View.INVISIBLE);
        tv_email_verify.setVisibility(View.INVISIBLE);
        
        et_email = (EditText) findViewById(R.id.et_email);
        et_password = (EditText) findViewById(R.id.et_password);
        et_password2 = (EditText) findViewById(R.id.et_password_confim);
        iv_email_ok = (ImageView) findViewById(R.id.iv_email_ok);
        iv_password_ok = (ImageView) findViewById(R.id.iv_password_ok);
        iv_password_ok2 = (ImageView) findViewById(R.id.iv_password_ok2);
        
        
        // The ok icons are set once and only toggled in visibility, by the server email check.
        iv_password_ok2.setImageDrawable(draw_ok);
        iv_password_ok.setImageDrawable(draw_ok);
        iv_email_ok.setImageDrawable(draw_ok);
        iv_email_ok.setVisibility(View.INVISIBLE);
        iv_password_ok.setVisibility(View.INVISIBLE);
        iv_password_ok2.setVisibility(View.INVISIBLE);
        bt_confim = (Button) findViewById(R.id.bt_confim);
        bt_confim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pass1 = et_password.getText().toString();
                String pass2 = et_password2.getText().toString();
                String email = et_email.getText().toString();
                // On a bad format, checkEmail shows the error itself, and the click does nothing
                // more.
                if (checkEmail(email)) {
                    // Two empty passwords match and pass this check. The server's -5 code covers
                    // that case.
                    if (!pass1.equals(pass2)) {
                        // 密码不一致
                        tv_pass_verify2.setVisibility(View.VISIBLE);
                        tv_pass_verify2.setText("两次密码输入不一致");
                    } else {
                        tv_pass_verify2.setVisibility(View.INVISIBLE);
                        RequestRegister message = new RequestRegister();
                        message.email = email;
                        message.pwd = pass2;
                        // A register request still running is cancelled so that only the newest
                        // one reports a result.
                        if (emailRegisterTask != null && emailRegisterTask.getStatus() == AsyncTask.Status.RUNNING) {
                            emailRegisterTask.cancel(true);
                            emailRegisterTask = null;
                        }
                        emailRegisterTask = new BaseAsyncTask(new BaseAsyncTask.CallBack(){
                            @Override
                            public void onResult(BaseResponseMessage result) {
                                // A null result is treated as a failure to reach the server.
                                if(result == null){
                                    Toast.makeText(ActivityRegister2.this, "注册失败，访问服务器出错", Toast.LENGTH_LONG).show();
                                }else{
                                    // Codes not listed here, for example -3, show no message and
                                    // leave the screen open.
                                    switch(result.res_code){
                                    case 0:
                                       
                                        // The raw JSON and sstoken are stored only when the result
                                        // is a JsonObject. The Gson parse below runs in every
                                        // case.
                                        if(result.result instanceof JsonObject){
                                            JsonObject obj = result.result.getAsJsonObject();
                                            BaseApplication.put("login", obj.toString());
                                            BaseApplication.put("sstoken", obj.get("sstoken").getAsString());
                                        }
                                        Toast.makeText(ActivityRegister2.this, "注册成功", Toast.LENGTH_LONG).show();
                                        ResponseLogin login = new Gson().fromJson(result.result,ResponseLogin.class);
                                        BaseApplication.sstoken = login.sstoken;
                                        BaseApplication.user = login.user;
                                        // A new account is marked as not having used the novice
                                        // pack before it is saved.
                                        BaseApplication.user.setNovicePackUsed(false);
                                        LoginStatusManager.saveUser(BaseApplication.user);
                                        // Going back closes the register screen after a successful
                                        // registration.
                                        onBackPressed();
                                        break;
                                    case -1:
                                        Toast.makeText(ActivityRegister2.this, "注册失败，未知错误", Toast.LENGTH_LONG).show();
                                        break;
                                    case -2:
                                        Toast.makeText(ActivityRegister2.this, "注册失败，该邮箱已被注册过", Toast.LENGTH_LONG).show();
                                        break;
                                    case -4:
                                        Toast.makeText(ActivityRegister2.this, "注册失败，邮箱不能为空", Toast.LENGTH_LONG).show();
                                        break;
                                    case -5:
                                        Toast.makeText(ActivityRegister2.this, "注册失败，密码不能为空", Toast.LENGTH_LONG).show();
                                        break;
                                    }
                                }
                                
                            }});
                        emailRegisterTask.execute(new BaseRequestMessage[]{message});
                    }
                }
            }
        });
        et_email.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The check runs only when the email field loses focus, not on each keystroke.
                if(!hasFocus){
                    String email = et_email.getText().toString();
                    if(TkStringUtil.isEmail(email)){
                        RequestCheckEmail message = new RequestCheckEmail();
                        message.email = email;
                        // As with registration, an older check still running is cancelled so its
                        // answer cannot overwrite the newer one.
                        if(emailCheckTask!=null &&emailCheckTask.getStatus() == AsyncTask.Status.RUNNING){
                            emailCheckTask.cancel(true);
                            emailCheckTask = null;
                        }
                        emailCheckTask = new BaseAsyncTask(new BaseAsyncTask.CallBack() {
                            
                            @Override
                            public void onResult(BaseResponseMessage result) {
                                // A null result, or any code other than 0 and -2, leaves both
                                // indicators as they were.
                                if(result!=null){
                                    switch(result.res_code){
                                    // Code 0 means the address is free: the error text is hidden
                                    // and the ok icon shown.
                                    case 0:
                                        tv_email_verify.setVisibility(View.INVISIBLE);
                                        iv_email_ok.setVisibility(View.VISIBLE);
                                        break;
                                    case -2:
                                        iv_email_ok.setVisibility(View.INVISIBLE);
                                        tv_email_verify.setText("该邮箱已被注册，请重新输入");
                                        tv_email_verify.setVisibility(View.VISIBLE);
                                        break;
                                    }
                                }
                                
                            }
                        });
                        emailCheckTask.execute(new BaseRequestMessage[]{message});
                    }else{
                        iv_email_ok.setVisibility(View.INVISIBLE);
                        tv_email_verify.setVisibility(View.VISIBLE);
                        tv_email_verify.setText("邮箱格式错误");
                    }
                }
            }
        });
        
        // Both password focus listeners are empty, so password errors appear only when confirm is
        // pressed.
        et_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        
        et_password2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

    }

    /**
     * Returns true for a valid format but does not hide an earlier error. Only the server check's
     * code 0 hides it.
     */
    private boolean checkEmail(String email) {
        boolean ve = false;
        if(TkStringUtil.isEmail(email)){
            ve = true;
        }else{
            tv_email_verify.setVisibility(View.VISIBLE);
            tv_email_verify.setText("邮箱格式错误");
        }
        return ve;
    }

    /**初始化手机注册页面*/
    private void initPhoneRegister() {
        et_phone = (EditText) findViewById(R.id.et_phone);
        iv_phone_ok = (ImageView) findViewById(R.id.iv_phone_ok);
        tv_phone_verify = (TextView) findViewById(R.id.tv_phone_verify);
        et_code = (EditText) findViewById(R.id.et_code);
        tv_get_code = (TextView) findViewById(R.id.tv_get_code);
        tv_code_verify = (TextView) findViewById(R.id.tv_code_verify);
        bt_next = (Button) findViewById(R.id.bt_next);
        // Neither phone-tab button sends a request. Each one only shows a toast with its label,
        // "get code" and "next".
        tv_get_code.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Toast.makeText(ActivityRegister2.this.context, "获取验证码", Toast.LENGTH_LONG).show();
            }
        });
        bt_next.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Toast.makeText(ActivityRegister2.this.context, "下一步", Toast.LENGTH_LONG).show();
            }
        });
    }
    

}
