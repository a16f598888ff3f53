/*
 * Runs a coin purchase of one product in two server steps and reports the outcome to an
 * OnPayListener. requestTrade asks for an order. Status "1" is reported as success at once with
 * the user's current coins. Status "2" or "3" shows DialogWallet with the balance and price, and
 * its confirm calls requestPayOrder to spend the coins. Responses are parsed as JSON, and the
 * "product" part is decoded into a clasz object with Gson. Both steps share the progress dialog
 * field and each callback closes it; success also stores the new coin count on the global user and
 * saves it.
 */
package com.qualatec.daddygowhere.pay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.qualatec.daddygowhere.net.BaseAsyncTask;
import com.qualatec.daddygowhere.net.BaseRequestMessage;
import com.qualatec.daddygowhere.net.BaseResponseMessage;
import com.qualatec.daddygowhere.net.RequestBuyProductUsedCoin;
import com.qualatec.daddygowhere.net.RequestGetBuyProductOrde;
import com.qualatec.daddygowhere.ui.ActivityLoginNew;
import com.qualatec.daddygowhere.ui.ActivityWallet;
import com.qualatec.daddygowhere.ui.dialog.RollProgressDialog;
import com.qualatec.daddygowhere.util.LoginStatusManager;
import com.qualatec.daddygowhere.vo.LUTP;
import com.qualatec.dadwheregoing.BaseApplication;
import com.umengsdk.ToastShow;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付管理类
 */
public class PayOrder {
    /**
     * Called from the network callbacks; onSuccess can receive a null product and -1 coins when
     * the final response cannot be parsed.
     */
    public interface OnPayListener {
        public void onSuccess(Object product, int remainCoins);

        public void onCancel();

        public void onError(String desc);
    }

    private int productType;
    private String productId;
    /**
     * Target type for Gson when decoding the "product" JSON into the object passed to onSuccess.
     */
    private Class clasz;
    /**
     * Holds the current progress dialog; requestTrade and requestPayOrder each overwrite it, and
     * dismissDialog closes whichever is current.
     */
    private AlertDialog dialog;
    private BaseAsyncTask requestOrderIdTask;
    private OnPayListener listener;
    private Context context;
    /**
     * Taken from buyRecords.id in the first response and sent with the coin payment; null until
     * then.
     */
    private String orderId;

    public PayOrder(Context context, String productId, int productType, Class clasz) {
        this.clasz = clasz;
        this.context = context;
        this.productId = productId;
        this.productType = productType;
    }

    /**
     * Cancelling the progress dialog shown by requestTrade also fires its cancel listener, which
     * cancels that request's task.
     */
    public void cancel() {
        if (requestOrderIdTask != null && requestOrderIdTask.getStatus() == AsyncTask.Status.RUNNING) {
            requestOrderIdTask.cancel(true);
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }

    /**
     * Returns false and opens the login screen when no user is logged in; otherwise it starts the
     * order request and returns true before any response arrives.
     */
    public boolean requestTrade() {
        if (BaseApplication.user == null) {
            // onError reports only when a listener is set, so setListener must come before this
            // call.
            onError("购买前请先登录");
            context.startActivity(new Intent(context, ActivityLoginNew.class));
            return false;
        } else {
            RequestGetBuyProductOrde request = new RequestGetBuyProductOrde();
            LUTP lutp = new LUTP();
            request.lutp = lutp;
            request.productId = productId;
            request.productType = productType;

            BaseAsyncTask.CallBack getOrder = new BaseAsyncTask.CallBack() {

                @Override
                public void onResult(BaseResponseMessage response) {
                    dismissDialog();
                    // res_code 0 marks success; any other code, or a null response, ends in a
                    // generic error.
                    if (response != null && response.res_code == 0) {
                        try {
                            JSONObject json = new JSONObject(response.result.toString());
                            String orderStatus = json.getString("orderStatus");
                            // An orderStatus other than "1", "2" or "3" takes no branch, so no
                            // callback fires, though the progress dialog is already closed.
                            if (!TextUtils.isEmpty(orderStatus)) {
                                if (orderStatus.equals("1")) {
                                    Object o = new Gson().fromJson(json.getString("product"), clasz);
                                    // No coins are spent on this path; success reports the user's
                                    // current coin count.
                                    onSuccess(o, BaseApplication.user.getCoin());
                                } else if (orderStatus.equals("2") || orderStatus.equals("3")) {
                                    try {
                                        JSONObject ob = json.getJSONObject("buyRecords");
                                        // remainCoin is read from the top level and initialPrice
                                        // from buyRecords. For example, remainCoin 30 with
                                        // initialPrice 50 makes the wallet dialog warn and route
                                        // confirm to onNotEnough.
                                        int banlence = json.getInt("remainCoin");
                                        int coin = ob.getInt("initialPrice");
                                        orderId = ob.getString("id");
                                        DialogWallet.showDialog(context, new DialogWallet.OnConfimListener() {
                                            @Override
                                            public void onConfim() {
                                                // dismissNetDialog only posts a message, so the
                                                // wallet dialog closes on the main thread after
                                                // requestPayOrder has shown its own progress dialog.
                                                requestPayOrder();
                                                DialogWallet.dismissNetDialog(context);
                                            }

                                            @Override
                                            public void onCancel() {
                                                PayOrder.this.onCancel();
                                            }

                                            @Override
                                            public void onNotEnough() {
                                                ToastShow.ShowLongMessage("余额不足请充值", context);
                                                // Sends the user to the wallet screen to top up;
                                                // neither onCancel nor onError fires.
                                                context.startActivity(new Intent(context, ActivityWallet.class));
                                                DialogWallet.dismissNetDialog(context);
                                            }
                                        }, banlence, coin);
                                    } catch (Exception e) {
                                        // A missing key, a non-numeric value, or an exception
                                        // thrown inside showDialog all end in this generic error.
                                        onError("支付请求失败");
                                    }
                                }
                            } else {
                                onError("支付请求失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onError("支付请求失败");
                        }
                    } else {
                        onError("支付请求失败");
                    }

                }
            };
            final BaseAsyncTask task = new BaseAsyncTask(getOrder);
            task.execute(new BaseRequestMessage[]{request});
            // Shown cancelable after the task starts; cancelling it cancels that task.
            dialog = RollProgressDialog.showNetDialog(context, true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    task.cancel(true);
                }
            });
            return true;
        }
    }

    private void requestPayOrder() {
        // This progress dialog is not cancelable and replaces the one set by requestTrade.
        dialog = RollProgressDialog.showNetDialog(context, false);
        RequestBuyProductUsedCoin request = new RequestBuyProductUsedCoin();
        LUTP lutp = new LUTP();
        request.lutp = lutp;
        request.productId = productId;
        request.orderId = orderId;
        request.productType = productType;

        BaseAsyncTask.CallBack getOrder = new BaseAsyncTask.CallBack() {

            @Override
            public void onResult(BaseResponseMessage response) {
                dismissDialog();
                if (response != null) {
                    // Each negative code from -5 to -1 maps to a fixed message; any other nonzero
                    // code matches no case and fires no callback.
                    switch (response.res_code) {
                        case -5:
                            onError("登录认证失败");
                            break;
                        case -4:
                            onError("产品信息错误");
                            break;
                        case -3:
                            onError("金额不足");
                            break;
                        case -2:
                            onError("更新金币失败");
                            break;
                        case -1:
                            onError("服务器异常");
                            break;
                        case 0:
                            try {
                                JSONObject json = new JSONObject(response.result.toString());
                                int banlence = json.getInt("remainCoin");
                                // The coin count is stored here and again in onSuccess, which also
                                // saves the user.
                                BaseApplication.user.setCoin(banlence);
                                Object o = new Gson().fromJson(json.getString("product"), clasz);
                                onSuccess(o, banlence);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A parse failure after res_code 0 still reports success, with a
                                // null product and -1 coins, and onSuccess then stores -1 on the
                                // user.
                                onSuccess(null, -1);
                            }
                            break;
                    }
                } else {
                    onError("支付失败");
                }

            }
        };
        BaseAsyncTask task = new BaseAsyncTask(getOrder);
        task.execute(new BaseRequestMessage[]{request});
    }

    private void onError(String text) {
        if (listener != null) {
            listener.onError(text);
        }
    }

    /**
     * Reached only from the wallet dialog's cancel path, so it closes the progress dialog before
     * notifying.
     */
    private void onCancel() {
        dismissDialog();
        if (listener != null) {
            listener.onCancel();
        }
    }

    /**
     * Every success goes through here, so the global user's coin value and its saved copy take
     * whatever count is passed in.
     */
    private void onSuccess(Object o, int remainCoin) {
        dismissDialog();
        BaseApplication.user.setCoin(remainCoin);
        LoginStatusManager.saveUser(BaseApplication.user);
        if (listener != null) {
            listener.onSuccess(o, remainCoin);
        }
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public OnPayListener getListener() {
        return listener;
    }

    public void setListener(OnPayListener listener) {
        this.listener = listener;
    }
}
