/*
 * Runs a carrier-billing SDK screen for one trade, then confirms the result with the app's server.
 * onCreate reads the TradeAction, order id and PayCode from its intent extras, and on first
 * creation pay() launches CTEStoreSDKActivity for a result. A paid result goes to onSuccess(),
 * which shows a progress dialog and posts RequestPayOrderNotifyOk. Its callback then credits
 * coins, reports failure, polls again or shows a reminder, and each outcome's toast or dialog
 * finishes the activity. The fields action, tradeNo and dialog are shared by the launch, the
 * notify request and its retries.
 */
package com.qualatec.daddygowhere.pay.tyi;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import com.estore.ui.CTEStoreSDKActivity;
import com.qualatec.daddygowhere.base.BaseActivity;
import com.qualatec.daddygowhere.net.BaseAsyncTask;
import com.qualatec.daddygowhere.net.BaseResponseMessage;
import com.qualatec.daddygowhere.net.RequestPayOrderNotifyOk;
import com.qualatec.daddygowhere.pay.TradeAction;
import com.qualatec.daddygowhere.pay.heg.PayCode;
import com.qualatec.daddygowhere.ui.dialog.DialogRecharger;
import com.qualatec.daddygowhere.ui.dialog.DialogRemind;
import com.qualatec.daddygowhere.ui.dialog.RollProgressDialog;
import com.qualatec.daddygowhere.util.LoginStatusManager;
import com.qualatec.dadwheregoing.BaseApplication;
import com.qualatec.dadwheregoing.R;
import com.umengsdk.ToastShow;

import org.json.JSONObject;

/***
 * 天翼支付接口页面
 * 
 * 
 */
public class ActivityPayActionTYi extends BaseActivity {

    // 应用代码
    private String APPID = "";

    private int requestIndex = 3;

    private int requestPathIndex = 3;

    private TradeAction action;

    private String tradeNo;

    private PayCode appCode;

    private AlertDialog dialog;
    private BaseAsyncTask getTradeNoTask;

    /**
     * Only one activity is started for a result here, so requestCode is not checked. A resultCode
     * of 0 in the returned extras means paid, and 3 or no result extras at all means the user
     * cancelled. Anything else counts as failure. Cancel and failure both close this screen
     * without contacting the server.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int payResultCode = (data == null || data.getExtras() == null) ? 3 : data.getExtras().getInt("resultCode");
        if (payResultCode == 0) {
            // 成功返回
            onSuccess();
        } else if (3 == payResultCode) {
            ToastShow.ShowLongMessage("用户主动取消", this);
            finish();
        } else {
            // 返回标识错误
            ToastShow.ShowLongMessage("支付失败", this);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle mBundle = this.getIntent().getExtras();
        action = (TradeAction) mBundle.getSerializable("action");
        tradeNo = mBundle.getString("orderId");
        appCode = (PayCode) mBundle.getSerializable("appCode");

        // Skipping pay() when state is restored keeps a recreated activity, for example after
        // rotation, from launching the SDK a second time; the extras are still read above, so
        // action, tradeNo and appCode are set again.
        if (savedInstanceState == null) {
            pay(action, tradeNo);
        }
    }

    /**
     * Fills the SDK extras from the PayCode chosen by PayActionTYi (its code and name) and from
     * the tier price in action.type, and passes the server's order id as requestId; the request
     * code 0 is never checked on return.
     */
    private void pay(TradeAction action, String orderNo) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.setClass(this, CTEStoreSDKActivity.class);
        bundle.putString("appcode", appCode.getCode());
        bundle.putString("channelId", "123");
        bundle.putBoolean("ScreenHorizontal", false);
        bundle.putString("chargeName", appCode.getName());
        bundle.putInt("priceType", 0);
        bundle.putString("price", action.type.getPrice());
        bundle.putString("requestId", orderNo);
        intent.putExtras(bundle);
        this.startActivityForResult(intent, 0);

    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Runs only for a paid result. The dialog is kept in the field so the callback can dismiss it,
     * and the notify request carries the server's order id with the same payType used to create
     * it.
     */
    private void onSuccess() {
        dialog = RollProgressDialog.showNetDialog(this, false, "支付短信已发送，正在确定支付结果");
        RequestPayOrderNotifyOk request = new RequestPayOrderNotifyOk();
        request.payType = action.payType;
        request.orderId = tradeNo;
        request.notifyResult = "";
        new BaseAsyncTask(callback).execute(request);
    }

    private void onFaild() {
        ToastShow.ShowLongMessage("扣费失败，充值不成功", this);
        this.finish();
    }

    private void onUnNotify() {

        // Only the exact price string "0.1" marks the novice pack here, whereas onSuccess(int,int)
        // also accepts "0.10" and "0.01".
        if(action.type.getPrice().equals("0.1")) {
            BaseApplication.user.setNovicePackUsed(true);
        }
        DialogRemind.Show(this, R.string.wallet_warn_text, new DialogRemind.OnDialogClickListener() {

            @Override
            public void onOkClick() {
                ActivityPayActionTYi.this.finish();
            }
        });
    }

    /**
     * coin is the balance after the purchase and beforeCoin the balance before it, so their
     * difference is the credit; e.g. a 200-coin tier with beforeCoin 1000 and coin 1400 credits
     * 400, which equals 2 × 200 and sets the double flag. The balance is stored and saved before
     * the dialog shows.
     */
    private void onSuccess(int coin, int beforeCoin) {
        BaseApplication.user.setCoin(coin);
        if (action.type.getPrice().equals("0.1") || action.getPrice().equals("0.10") || action.getPrice().equals("0.01")) {
            BaseApplication.user.setNovicePackUsed(true);
        }
        LoginStatusManager.saveUser(BaseApplication.user);
        // 到账金币为档位金币两倍时按双倍显示
        DialogRecharger.Show(this, coin - beforeCoin, coin - beforeCoin == action.type.getCoin() * 2,
                new DialogRecharger.OnDialogClickListener() {

            @Override
            public void onOkClick() {
                ActivityPayActionTYi.this.finish();
            }
        });
    }

    /**
     * Its own requestIndex of 5 shadows the activity field, so the polling budget lives in this
     * one callback object and is not reset for a later payment in the same activity.
     */
    BaseAsyncTask.CallBack callback = new BaseAsyncTask.CallBack() {

        private int requestIndex = 5;

        // 请求支付结果是否成功的回调
        @Override
        public void onResult(BaseResponseMessage result) {

            // These are fallback balances: the local balance and that balance plus the tier coins.
            // They are used when parsing the reply fails, because the exception is ignored; if
            // only beforeCoin fails, newCoin comes from the server and oldCoin stays local.
            int oldCoin = BaseApplication.user.getCoin();
            int newCoin = BaseApplication.user.getCoin() + action.type.getCoin();
            // 成功
            if (result != null && result.res_code == 0) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                try {
                    newCoin = new JSONObject(result.result.toString()).getInt("remainCoin");
                    oldCoin = new JSONObject(result.result.toString()).getInt("beforeCoin");
                } catch (Exception e) {
                }

                onSuccess(newCoin, oldCoin);
            } else if (result != null && result.res_code == -2) {
                // 失败
                dismissDialog();
                // res_code -2 is a definite failure: the user sees a toast and the screen closes
                // without any credit.
                onFaild();
            } else if (result != null && result.res_code == 2) {

                // 支付中、支付不能确认
                // 多请求重试几次
                requestIndex--;
                // Each pending reply (res_code 2) spends one try, and a new poll goes out while at
                // least 1 remains. Counts 4, 3, 2 and 1 each retry, so at most five notify
                // requests are sent, and a fifth pending reply (0 left) falls through to the
                // reminder.
                if (requestIndex >= 1) {
                    // The 5-second wait runs on a separate thread so the calling thread is not
                    // blocked; the new task reuses this same callback, which carries the
                    // decremented count into the next reply.
                    new Thread() {

                        @Override
                        public void run() {
                            try {
                                Thread.sleep(5000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            RequestPayOrderNotifyOk request = new RequestPayOrderNotifyOk();
                            request.payType = action.payType;
                            request.orderId = tradeNo;
                            request.notifyResult = "";
                            new BaseAsyncTask(callback).execute(request);
                        }

                    }.start();
                } else {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    onUnNotify();
                }
            } else {
                // 失败
                dismissDialog();
                // A null result or any other code counts as unconfirmed rather than failed, so the
                // user sees the wallet reminder instead of a failure toast.
                onUnNotify();
            }

        }
    };
}
