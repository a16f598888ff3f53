// Stand-in for the Migu billing SDK: the callback that receives a payment's outcome
// (1 paid, 2 failed, 3 cancelled).
package com.migu.sdk.api;

public class PayCallBack {
	public interface IPayCallback {
		void onResult(int resultCode, String statusCode, String message);
	}
}
