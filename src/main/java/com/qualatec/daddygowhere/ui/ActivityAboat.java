/*
 * Shows a static about screen from its layout; the back icon calls onBackPressed, which only
 * defers to the default, so the activity finishes.
 */
package com.qualatec.daddygowhere.ui;

import android.os.Bundle;
import android.view.View;

import com.qualatec.daddygowhere.base.BaseActivity;
import com.qualatec.dadwheregoing.R;

public class ActivityAboat extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboat2);
	    findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
