/*
 * Provides the payment option that getActionName labels: isActive decides from the SIM's IMSI, a
 * server switch and the local pay-code table whether it applies, and order starts a purchase.
 * order asks the server for an order id with RequestUserGetTradeNo, retrying on failure. The
 * callback then opens ActivityPayActionTYi with the trade, the id and the matching PayCode.
 * payCodeMap indexes the static codes table by price plus order type, and only those tiers can be
 * paid. The fields action, context, dialog and requestIndex carry one order from order() into its
 * callback.
 */
package com.qualatec.daddygowhere.pay.tyi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.qualatec.daddygowhere.net.BaseAsyncTask;
import com.qualatec.daddygowhere.net.BaseResponseMessage;
import com.qualatec.daddygowhere.net.DeviceIdUtil;
import com.qualatec.daddygowhere.net.RequestUserGetTradeNo;
import com.qualatec.daddygowhere.pay.IPayAction;
import com.qualatec.daddygowhere.pay.TradeAction;
import com.qualatec.daddygowhere.pay.heg.PayCode;
import com.qualatec.daddygowhere.pay.TradeType;
import com.qualatec.daddygowhere.ui.dialog.RollProgressDialog;
import com.qualatec.dadwheregoing.BaseApplication;
import com.umengsdk.ToastShow;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONObject;

/***
 * 天翼支付接口
 * 
 * 
 */
public class PayActionTYi implements IPayAction {

    private Context context;

    private int requestIndex = 3;

    private TradeAction action;

    private String tradeNo;

    private AlertDialog dialog;

    private BaseAsyncTask getTradeNoTask;

    @Override
    public void order(Object... object) {
        action = (TradeAction) object[0];
        context = (Context) object[1];

        action.payType = TradeType.PAY_TYPE_CT;
        this.dialog = RollProgressDialog.showNetDialog(context, "正在创建支付请求，请稍后");
        RequestUserGetTradeNo request = new RequestUserGetTradeNo();
        request.pricingId = action.type.getId();
        request.payType = action.payType;
        getTradeNoTask = new BaseAsyncTask(getTradeNoCallBack);
        getTradeNoTask.execute(request);

    }

    BaseAsyncTask.CallBack getTradeNoCallBack = new BaseAsyncTask.CallBack() {

        @Override
        public void onResult(BaseResponseMessage result) {

            if (result != null && result.res_code == 0) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                // 获取成功，复位请求TradeNo次数
                requestIndex = 3;
                JsonObject json = result.result.getAsJsonObject();
                try {
                    JSONObject object = new JSONObject(json.toString());
                    tradeNo = object.getString("orderId");
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("action", action);
                    bundle.putString("orderId", tradeNo);
                    // The key is the price string joined to the order type, e.g. "2.00" and 1 give
                    // "2.001"; a tier missing from payCodeMap produces a null appCode extra.
                    bundle.putSerializable("appCode",
                            (Serializable) payCodeMap.get(action.type.getPrice() + action.type.getOrderType()));
                    Intent intent = new Intent(context, ActivityPayActionTYi.class);
                    intent.putExtras(bundle);
                    context.startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // Each failure spends one of 3 tries, and a new request goes out while more than 1
                // remains: 3 becomes 2 and retries, 2 becomes 1 and gives up. At most two requests
                // are made per order before the error toast, and the counter is reset to 3 for the
                // next order.
                requestIndex--;
                if (requestIndex > 1) {
                    // 再次请求
                    RequestUserGetTradeNo request = new RequestUserGetTradeNo();
                    request.pricingId = action.type.getId();
                    request.payType = action.payType;

                    getTradeNoTask = new BaseAsyncTask(getTradeNoCallBack);
                    getTradeNoTask.execute(request);

                } else {
                    // 重试次数用完，报错
                    requestIndex = 3;
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    ToastShow.ShowLongMessage("服务器访问错误，支付请求取消，请稍后再试", context);
                }

            }
        }
    };

    private static final String APPKEY = "APP_KEY_PLACEHOLDER";

    private static final String APPID = "APP_ID_PLACEHOLDER";

    /**
     * There are seven tiers, each built with 1 as its last argument; the static block indexes them
     * by price plus order type, so two entries with the same key would keep only the later one.
     */
    private static PayCode[] codes = { new PayCode("E3538AC15048411FE0530100007FF32F", "0.1", "新用户礼包", 1),
            new PayCode("E3538AC15049411FE0530100007FF32F", "2.00", "200金币", 1),
            new PayCode("E3538AC1504A411FE0530100007FF32F", "4.00", "420金币", 1),
            new PayCode("E3538AC1504B411FE0530100007FF32F", "6.00", "660金币", 1),
            new PayCode("E3538AC1504C411FE0530100007FF32F", "8.00", "920金币", 1),
            new PayCode("E3538AC1504D411FE0530100007FF32F", "12.00", "1380金币", 1),
            new PayCode("E3538AC1504E411FE0530100007FF32F", "18.00", "2160金币", 1) };

    private static HashMap<String, PayCode> payCodeMap = new HashMap<String, PayCode>();

    static {
        for (PayCode code : codes) {
            payCodeMap.put(code.getPrice() + code.getOrderType(), code);
        }
    }

    @Override
    public String getActionName() {
        return "电信话费支付";
    }

    @Override
    public boolean isActive(TradeAction trade) {
        boolean result = true;

        String[] ids = DeviceIdUtil.getIMSI_IMEI(BaseApplication.context);
        String imsi = ids[0];
        String imei = ids[1];

        // A null IMSI, or one with any of the three listed prefixes, hides this option outright.
        // Any other IMSI goes on to the checks below, since result is already true before the
        // 46003 test.
        if(imsi == null || imsi.startsWith("46000") || imsi.startsWith("46002")
                || imsi.startsWith("46001")) {
            return false;
        }
        if(imsi.startsWith("46003")) {
            result = true;
        }

        // 按渠道关闭该支付方式
        String s = BaseApplication.switchs.get("164");
        // Switch "164" holds either "all", which turns the option off everywhere, or a
        // comma-separated list of channel names, each matched exactly against
        // BaseApplication.UMENG_CHANNEL, so spaces around the commas would stop a name from
        // matching.
        if(s != null) {
            if(s.equals("all")) {
                return false;
            } else {
                String[] arr = s.split(",");
                for(String c : arr) {
                    if(c.equals(BaseApplication.UMENG_CHANNEL)) {
                        return false;
                    }
                }
            }
        }
        // Past those checks, the outcome depends only on whether the trade's price plus order type
        // has a PayCode, e.g. "0.1" with type 1 looks up "0.11".
        result = payCodeMap.get(trade.type.getPrice() + trade.type.getOrderType()) != null;

        return result;
    }

}
