/*
 * Shows a second static about screen whose back icon finishes the activity, and offers a handler
 * that opens the phone dialer.
 */
package com.qualatec.daddygowhere.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.qualatec.daddygowhere.base.BaseActivity;
import com.qualatec.dadwheregoing.R;

public class ActivityAboat2 extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about3);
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
	
	/**
	 * Public and taking a View, the form a layout onClick attribute needs; ACTION_DIAL only
	 * prefills the dialer, so the user still confirms the call.
	 */
	public void onPhoneClick(View view){
		Intent phoneIntent = new Intent("android.intent.action.DIAL", 
				Uri.parse("tel:0000-00000000"));
		startActivity(phoneIntent);
	}
}
