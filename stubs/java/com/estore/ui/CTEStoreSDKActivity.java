// Stand-in for the China Telecom (Tianyi) billing SDK's pay screen: it closes at once and returns
// resultCode 3 (cancelled), unpaid, unless a test sets `paid` (resultCode 0).
package com.estore.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CTEStoreSDKActivity extends Activity {
	/** Only tests set this: payments then answer paid. */
	public static boolean paid = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		data.putExtra("resultCode", paid ? 0 : 3);
		setResult(RESULT_OK, data);
		finish();
	}
}
