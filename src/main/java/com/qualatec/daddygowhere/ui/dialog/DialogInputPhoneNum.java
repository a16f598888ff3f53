/*
 * Collects a phone number and returns it to the calling activity. The button, or a send, done or
 * Enter key-down action, puts the EditText's text under the "phonenum" extra, sets RESULT_OK and
 * finishes. The text is passed on exactly as typed, so empty input also comes back with RESULT_OK.
 */
package com.qualatec.daddygowhere.ui.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.qualatec.daddygowhere.base.BaseActivity;
import com.qualatec.dadwheregoing.R;

public class DialogInputPhoneNum extends BaseActivity{

	private Button ensure;
	private EditText input;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_input_phonenum);
		ensure = (Button) findViewById(R.id.input_btn);
		input = (EditText) findViewById(R.id.input_et);
		
		ensure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String phonenum = input.getText().toString();
				Intent intent = new Intent();
				intent.putExtra("phonenum", phonenum);
				DialogInputPhoneNum.this.setResult(RESULT_OK, intent);
				finish();
			}
		});
		//监听输入框中的键盘回车，同上
		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The event may be null, so it is checked before the Enter test. Only ACTION_DOWN
				// counts, so a single Enter press returns once.
				if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE
						|| (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent.ACTION_DOWN == event.getAction())) {
					String phonenum = input.getText().toString();
					Intent intent = new Intent();
					intent.putExtra("phonenum", phonenum);
					DialogInputPhoneNum.this.setResult(RESULT_OK, intent);
					finish();
				}
				return false;
			}
		});
	}
}
