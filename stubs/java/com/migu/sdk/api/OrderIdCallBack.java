// Stand-in for the Migu billing SDK: the callback that receives a Migu order id.
package com.migu.sdk.api;

public class OrderIdCallBack {
	public interface IOrderIdCallback {
		void onResult(int resultCode, String statusCode, String message, String bossid);
	}
}
