package com.qualatec.daddygowhere.net;

import com.qualatec.daddygowhere.vo.LUTP;
import com.qualatec.daddygowhere.vo.ProductType;

/**
 * 使用乐币购买产品
 */
public class RequestBuyProductUsedCoin extends BaseRequestMessage {

    /**
     * userId            String    用户Id
     * productId         String    产品id
     * productType        int        产品类型，参考ProductType
     * orderId            String    购买产品请求产生的订单的id
     */
    public LUTP lutp = new LUTP();
    public String userId = "";
    public String productId = "";
    public String orderId = "";
    /**
     * P_ANSWER is sent when the caller sets no product type.
     */
    public int productType = ProductType.P_ANSWER;

    @Override
    public String getUrl() {
        // The path ends in a slash, unlike most request paths here.
        return "/user/buyProductUsedCoin/";
    }

}
