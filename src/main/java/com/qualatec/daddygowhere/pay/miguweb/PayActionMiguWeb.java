/*
 * Starts a web payment for a trade in two steps. order looks up a PayCode by the trade's id and
 * asks the server for an order id through RequestPayOrderMiguOrder. It retries once on failure.
 * Then pay builds a signed query URL and opens ActivityMiguPayWeb for a result under REQUEST_CODE.
 * payCode, requestid and orderId are set by order and the callback and read by pay, so pay only
 * works after order has found a code.
 */
package com.qualatec.daddygowhere.pay.miguweb;

import android.app.AlertDialog;
import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import com.google.gson.JsonObject;
import com.qualatec.daddygowhere.net.BaseAsyncTask;
import com.qualatec.daddygowhere.net.BaseRequestMessage;
import com.qualatec.daddygowhere.net.BaseResponseMessage;
import com.qualatec.daddygowhere.net.RequestPayOrderMiguOrder;
import com.qualatec.daddygowhere.pay.IPayAction;
import com.qualatec.daddygowhere.pay.RechargePayListener;
import com.qualatec.daddygowhere.pay.TradeAction;
import com.qualatec.daddygowhere.ui.dialog.RollProgressDialog;
import com.qualatec.daddygowhere.util.MD5Util;
import com.umengsdk.ToastShow;

import java.util.HashMap;

import org.json.JSONObject;

public class PayActionMiguWeb implements IPayAction {
    private static final String TAG = PayActionMiguWeb.class.getSimpleName();
    /**
     * Same key under which ActivityMiguPayWeb stores the parsed VIP reply on success.
     */
    public static final String EXTRA_RESPONSENOTIFYOKVIP = "ResponseNotifyOkVip";
    public static final int REQUEST_CODE = 1001;
    private RechargePayListener context;
    private AlertDialog dialog;
    private BaseAsyncTask getTradeNoTask;
    private String orderId;


    /**
     * Built once per order as the app id followed by the current time in milliseconds. Every retry
     * and the signature reuse it.
     */
    private String requestid;//计费请求ID
    private static String url = "http://wap.dm.10086.cn/apay/monthlyOrderHandle.jsp";// 支付请求url
    private PayCode payCode;
    private static String channelId = "700002662";
    /**
     * Starting at 3, the first failure lowers it to 2 and sends again. The second lowers it to 1,
     * which is not above 1, so two requests are made in all before giving up.
     */
    private int requestIndex = 3;//尝试结果返回次数

    /**
     * Each PayCode supplies the app id, pay code and app key that the order request and the
     * signature use.
     */
    private static PayCode[] codes = new PayCode[]{new PayCode("APP_ID_PLACEHOLDER_1", "300000008148", "APP_KEY_PLACEHOLDER_1", "0.1","MDSP2000554975"),
            new PayCode("APP_ID_PLACEHOLDER_2", "600000008494", "APP_KEY_PLACEHOLDER_2", "10","MDSP2000605254"),
            new PayCode("APP_ID_PLACEHOLDER_3", "300000008149", "APP_KEY_PLACEHOLDER_3", "20","MDSP2000554977"),
            new PayCode("APP_ID_PLACEHOLDER_4", "300000008150", "APP_KEY_PLACEHOLDER_4", "30","MDSP2000554978")};

    /** The pricing ids of the codes above, in their order: order() looks a code up by its pricing id. */
    private static String[] pricingIds = new String[]{"7525", "7560", "7580", "7598"};

    /**
     * The loop runs over codes.length, so pricingIds must be at least as long as codes. A shorter
     * array throws while the class loads, and any extra pricing ids are ignored.
     */
    private static HashMap<String, PayCode> payCodeMap = new HashMap<String, PayCode>();
    static {
        for (int i = 0; i < codes.length; i++) {
            payCodeMap.put(pricingIds[i], codes[i]);
        }
    }

    public PayActionMiguWeb(RechargePayListener context) {
        this.context = context;
    }

    private TradeAction action;

    @Override
    public void order(Object... obj) {
        requestIndex = 3;
        Object actionType = obj[0];
        if (actionType instanceof TradeAction) {
            action = (TradeAction) actionType;
            // An id with no code, or a first argument that is not a TradeAction, leaves the call
            // doing nothing: no dialog, no request and no message.
            payCode = payCodeMap.get(action.getId());
            if (payCode != null) {
                dialog = RollProgressDialog.showNetDialog(context.getActivity(), "正在创建支付请求，请稍后");
                // With app id "A" and a millisecond clock value T, the request id is "A" followed
                // by the digits of T.
                requestid = payCode.getApp_id() + System.currentTimeMillis();
                RequestPayOrderMiguOrder request = new RequestPayOrderMiguOrder();
                request.dmAppId = payCode.getApp_id();
                request.payCode = payCode.getPayCode();
                request.requestId = requestid;
                getTradeNoTask = new BaseAsyncTask(getTradeNoCallBack);
                getTradeNoTask.execute(request);
            }

        }

    }


    /**
     * On res_code 0, the dialog is closed before the "orderId" is read, so a malformed reply only
     * prints a stack trace. On any other code or a null result, the same request id is sent again
     * until the counter runs out. Then a long toast is shown.
     */
    BaseAsyncTask.CallBack getTradeNoCallBack = new BaseAsyncTask.CallBack() {

        @Override
        public void onResult(BaseResponseMessage result) {
            if (result != null && result.res_code == 0) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                requestIndex = 3;
                JsonObject json = result.result.getAsJsonObject();
                try {
                    JSONObject obj = new JSONObject(json.toString());
                    orderId = obj.getString("orderId");
                    pay(orderId,requestid);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                //失败
                requestIndex--;
                if (requestIndex > 1) {
                    RequestPayOrderMiguOrder request = new RequestPayOrderMiguOrder();
                    request.dmAppId = payCode.getApp_id();
                    request.payCode = payCode.getPayCode();
                    request.requestId = requestid;
                    getTradeNoTask = new BaseAsyncTask(getTradeNoCallBack);
                    getTradeNoTask.execute(request);
                } else {
                    requestIndex = 3;
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    ToastShow.ShowLongMessage("服务器访问错误，支付请求取消，请稍后再试", context.getActivity());
                }

            }

        }
    };


    /**
     * Joins request id, app id, app key, pay code, timestamp and channel id with "&". It hashes
     * that string with MD5Util and Base64-encodes the bytes of the resulting string.
     * Base64.DEFAULT ends the output with a line break.
     */
    private String getSignature(String requestid, String timestamp, PayCode payCode) {
        String str = "";
        try {
            String input = requestid + "&" + payCode.getApp_id() + "&" + payCode.getApp_key() + "&" + payCode.getPayCode()
                    + "&" + timestamp + "&" + channelId;
            str = MD5Util.getMD5ofStr(input);


            str = Base64.encodeToString(str.getBytes(), Base64.DEFAULT);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;

    }


    @Override
    public String getActionName() {
        return null;
    }

    @Override
    public boolean isActive(TradeAction action) {
        return false;
    }

    protected void pay(String orderId, String requestid) {

        // Seconds rather than milliseconds. The same value is signed and sent as TimeStamp, so the
        // two always match.
        long timestamp = System.currentTimeMillis() / 1000;

        String digest = getSignature(requestid, String.valueOf(timestamp), payCode);

        StringBuffer params = new StringBuffer();
        params.append("RequestID=" + requestid);
        params.append("&AppID=" + payCode.getApp_id());
        params.append("&PayCode=" + payCode.getPayCode());
        params.append("&TimeStamp=" + timestamp);
        params.append("&ChannelID=" + channelId);
        params.append("&Signature=" + digest);

        // For example: url?RequestID=R&AppID=A&PayCode=P&TimeStamp=S&ChannelID=C&Signature=G.
        String baseUrl = url + "?" + params.toString();
        Log.i(TAG, "baseUrl:" + baseUrl);

        Intent i = new Intent(context.getActivity(), ActivityMiguPayWeb.class);
        i.putExtra("url", baseUrl);
        // Any value other than "false" keeps the title bar of ActivityMiguPayWeb visible.
        i.putExtra("showTitle", "咪咕支付");
        i.putExtra(ActivityMiguPayWeb.EXTRA_ORDERID, orderId);
        // The result comes back to the listener's activity under REQUEST_CODE: RESULT_OK with the
        // parsed reply, or RESULT_FIRST_USER.
        context.getActivity().startActivityForResult(i, REQUEST_CODE);

    }




}
