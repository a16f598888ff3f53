/*
 * Reports a web payment result for one order. It carries the order id, price, status, order type
 * and the payment-side order id.
 */
package com.qualatec.daddygowhere.net;

import com.qualatec.daddygowhere.vo.LUTP;

public class RequestPayOrderMiguNotify extends BaseRequestMessage {

    /*{
            "lutp": {
                "uid": "USER_ID",
                "token": "YOUR_TOKEN",
                "network": "G"
            }, 
            "orderId": "ff8080813542d8f1013542dc288d0001", 
            "status":"1", 
            "orderType": 0, 
            "price": "100", 
            "dmOrderId":"xxxxxxxxxxxx"
        }*/

    public LUTP lutp = new LUTP();
    /**
     * This field and the other string fields have no initializer and stay null until the caller
     * sets them.
     */
    public String orderId;
    public String price;
    public String status;
    /**
     * A primitive int, so it holds 0 when it is not set.
     */
    public int orderType;
    public String dmOrderId;
    public RequestPayOrderMiguNotify() {

    }

    @Override
    public String getUrl() {
        return "/payorder/miguweb/notify";
    }

}
