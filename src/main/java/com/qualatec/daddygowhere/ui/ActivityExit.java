/*
 * Confirm-exit screen that returns RESULT_OK from the OK button and RESULT_CANCELED from cancel or
 * back, closing with no transition animation each time.
 */
package com.qualatec.daddygowhere.ui;

import android.os.Bundle;
import android.view.View;

import com.qualatec.daddygowhere.base.BaseActivity;
import com.qualatec.daddygowhere.util.SoundUtil;
import com.qualatec.dadwheregoing.R;

public class ActivityExit extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_exit);
		findViewById(R.id.bt_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
				overridePendingTransition(0, 0);
			}
		});
		findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
				overridePendingTransition(0, 0);
			}
		});
	}
	
	@Override
	public void onBackPressed()
	{
		// Default back handling finishes with the result still RESULT_CANCELED; then a sound plays
		// and the transition is suppressed.
		super.onBackPressed();
		SoundUtil.playSound(this);
		overridePendingTransition(0, 0);
	}
}
