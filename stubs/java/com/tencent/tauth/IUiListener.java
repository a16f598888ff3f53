// Stand-in for the QQ Connect SDK: receives the outcome of a sign-in or a share.
package com.tencent.tauth;

import org.json.JSONObject;

public interface IUiListener {
	void onComplete(JSONObject response);

	void onError(UiError e);

	void onCancel();
}
