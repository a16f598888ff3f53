// Stand-in for the China Mobile MM billing SDK: no MM client here. Every order answers 401
// (cancelled), unpaid, unless a test sets `paid` (102, ordered).
package mm.purchasesdk;

import android.content.Context;

public class Purchase {
	/** Only tests set this: orders then answer paid. */
	public static boolean paid = false;

	private static final Purchase instance = new Purchase();

	public interface OnPurchaseListener {
		void onBillingFinish(int code, String tradeId);
	}

	public static Purchase getInstance() {
		return instance;
	}

	public void init(Context context) {
	}

	public void order(Context context, String payCode, String tradeId, OnPurchaseListener listener) {
		listener.onBillingFinish(paid ? 102 : 401, tradeId);
	}
}
