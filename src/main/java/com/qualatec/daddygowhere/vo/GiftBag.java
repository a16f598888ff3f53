/*
 * Gift bag with a type code and a list of issue modes. Each Mode is a key/value pair carrying its
 * own modeType, which defaults to 0.
 */
package com.qualatec.daddygowhere.vo;

import java.io.Serializable;
import java.util.ArrayList;

public class GiftBag implements Serializable {
    public String gift_bag_id;
    public String gift_bag_name;
    public String id;
    public int type;/*url:0 deeplink:1 掌贝(第三方deeplink):2*/
    public ArrayList<Mode> issueModes = new ArrayList<Mode>();

    public static class Mode implements Serializable {
        public String key = "";
        public String value = "";
        public int modeType = 0;//url:0 deeplink:1 掌贝:2
    }
}
