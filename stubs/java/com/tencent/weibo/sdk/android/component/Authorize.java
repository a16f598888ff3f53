// Stand-in for the Tencent Weibo SDK's web sign-in page: signs in at once (stores a token, its
// lifetime, an open id and the time) and closes.
package com.tencent.weibo.sdk.android.component;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.weibo.sdk.android.api.util.Util;

import java.util.UUID;

public class Authorize extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.saveSharePersistent(this, "ACCESS_TOKEN", UUID.randomUUID().toString().replace("-", ""));
		Util.saveSharePersistent(this, "EXPIRES_IN", "604800");
		Util.saveSharePersistent(this, "OPEN_ID", UUID.nameUUIDFromBytes("tencentweibo".getBytes()).toString().replace("-", ""));
		Util.saveSharePersistent(this, "AUTHORIZETIME", String.valueOf(System.currentTimeMillis() / 1000L));
		setResult(RESULT_OK);
		finish();
	}
}
