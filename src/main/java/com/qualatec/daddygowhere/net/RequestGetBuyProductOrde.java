package com.qualatec.daddygowhere.net;

import com.qualatec.daddygowhere.vo.LUTP;
import com.qualatec.daddygowhere.vo.ProductType;

/**
 * 获取购买产品预下单
 */
public class RequestGetBuyProductOrde extends BaseRequestMessage {

    /**
     * userId            String    用户Id
     * productId         String    产品id
     * orderId           String    订单id
     * productType        int        产品类型，参考ProductType
     */

    public LUTP lutp = new LUTP();
    /**
     * Empty strings are sent for ids that are not set; productType defaults to P_ANSWER.
     */
    public String userId = "";
    public String productId = "";
    public String orderId = "";
    public int productType = ProductType.P_ANSWER;

    @Override
    public String getUrl() {
        // The path ends in a slash.
        return "/user/getBuyProductOrder/";
    }

}
