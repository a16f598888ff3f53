/*
 * Registration step where the user enters an email address. The text is validated as it is typed
 * to enable the next button. Pressing that button sends a RequestCheckEmail through a
 * BaseAsyncTask behind a cancellable progress dialog. A result code of 0 opens
 * ActivityRegisterFinish for a result, and when that returns RESULT_OK this screen passes
 * RESULT_OK back and closes too.
 */
package com.qualatec.daddygowhere.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualatec.daddygowhere.base.BaseActivity;
import com.qualatec.daddygowhere.net.BaseAsyncTask;
import com.qualatec.daddygowhere.net.BaseResponseMessage;
import com.qualatec.daddygowhere.net.RequestCheckEmail;
import com.qualatec.daddygowhere.net.TkStringUtil;
import com.qualatec.daddygowhere.ui.dialog.RollProgressDialog;
import com.qualatec.dadwheregoing.R;
import com.umengsdk.ToastShow;

/**
 * 注册中输入邮箱
 */
public class ActivityInputEmail extends BaseActivity {
	private EditText et_email;
	/**
	 * Initial address from the caller's "email" extra; it is null when the extra is absent, and it
	 * is only used to prefill the field.
	 */
	private String email = "";
	private Button bt_next;

	private ImageView iv_email_ok;
	private TextView tv_email_verify;

	/**
	 * Last started email check, kept so that a new request or cancelling the dialog can cancel one
	 * that is still running.
	 */
	private BaseAsyncTask emailCheckTask;

	private Drawable draw_ok;
	private Drawable draw_error;
	/**
	 * Pixel size of the dp_1 dimension, used to size both drawables; for a dimension of 3 px both
	 * become 48 by 48.
	 */
	private int dp_unit;

	private AlertDialog dialog;
	private int REQUEST_REGISTER = 101;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_inputemail);
		initData();
		initView();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 在注册完成界面完成注册，此界面应该关闭
		if (requestCode == REQUEST_REGISTER && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	private void initData() {
		Intent mBundle = getIntent();
		if (mBundle != null) {
			email = mBundle.getStringExtra("email");
		}
		dp_unit = getResources().getDimensionPixelSize(R.dimen.dp_1);

		draw_ok = getResources().getDrawable(R.drawable.register_ok);
		draw_error = getResources().getDrawable(R.drawable.register_error);
		draw_ok.setBounds(0, 0, dp_unit * 16, dp_unit * 16);
		draw_error.setBounds(0, 0, dp_unit * 16, dp_unit * 16);
	}

	private void initView() {
		et_email = (EditText) findViewById(R.id.et_email);
		iv_email_ok = (ImageView) findViewById(R.id.iv_email_ok);
		iv_email_ok.setVisibility(View.INVISIBLE);
		bt_next = (Button) findViewById(R.id.bt_next);
		tv_email_verify = (TextView) findViewById(R.id.tv_email_verify);

		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		et_email.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String email = et_email.getText().toString();

				// Each edit re-checks the format, so the next button is enabled only while the
				// text is a valid address.
				if (TkStringUtil.isEmail(email)) {
					tv_email_verify.setVisibility(View.INVISIBLE);
					bt_next.setEnabled(true);
					bt_next.setBackgroundResource(R.drawable.login_register);
				} else {
					bt_next.setEnabled(false);
					bt_next.setBackgroundResource(R.drawable.register_bt_unable);
					tv_email_verify.setVisibility(View.VISIBLE);
					tv_email_verify.setText("邮箱格式错误，请重新输入");
				}
			}
		});

		bt_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String email = et_email.getText().toString();
				if (TkStringUtil.isEmail(email)) {
					tv_email_verify.setVisibility(View.INVISIBLE);
					dialog = RollProgressDialog.showNetDialog(ActivityInputEmail.this);
					dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							if (emailCheckTask != null && emailCheckTask.getStatus() == AsyncTask.Status.RUNNING) {
								emailCheckTask.cancel(true);
								emailCheckTask = null;
							}

						}
					});
					final RequestCheckEmail message = new RequestCheckEmail();
					message.email = email;
					// Any check still running is cancelled first, so at most one request is in
					// flight.
					if (emailCheckTask != null && emailCheckTask.getStatus() == AsyncTask.Status.RUNNING) {
						emailCheckTask.cancel(true);
						emailCheckTask = null;
					}
					emailCheckTask = new BaseAsyncTask(new BaseAsyncTask.CallBack() {
						@Override
						public void onResult(BaseResponseMessage result) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							// A null result is reported as a connection failure; codes other than
							// 0 and -2 only close the dialog.
							if (result == null) {
								ToastShow.ShowLongMessage("服务器连接失败", ActivityInputEmail.this);
							} else {
								switch (result.res_code) {
								case 0:
									Intent intent = new Intent(ActivityInputEmail.this, ActivityRegisterFinish.class);
									// The address passed on is the field's text when the response
									// arrives, which can differ from the one checked if it was
									// edited in the meantime.
									intent.putExtra("email", et_email.getText().toString());
									startActivityForResult(intent, REQUEST_REGISTER);
									break;
								case -2:
									tv_email_verify.setText("该邮箱已被注册，请重新输入");
									tv_email_verify.setVisibility(View.VISIBLE);
									break;

								default:
									break;
								}
							}

						}
					});
					emailCheckTask.execute(message);
				} else {
					tv_email_verify.setVisibility(View.VISIBLE);
					tv_email_verify.setText("邮箱格式错误，请重新输入");
				}
			}
		});
		// Prefilling after the watcher is attached makes afterTextChanged validate the initial
		// address and set the button state.
		et_email.setText(email);

	}

}
