/*
 * Updates VIP receipt info for one record. The getParams override builds one flat JSON object by
 * hand, holding the common fields, the record id and every address entry at the top level.
 */
package com.qualatec.daddygowhere.net;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestVipUpdateReceiptInfo extends BaseRequestMessage {

    public String recordId;
    public HashMap<String, String> address = new HashMap<>();

    @Override
    public String getParams() {

        // The superclass result is the fallback: if building the JSON throws, this string is
        // returned instead.
        String str = super.getParams();

        Set<String> set = address.keySet();
        // Each put goes into a new JSONObject, so only the keys listed here and the address keys
        // reach the body.
        try {
            JSONObject json = new JSONObject();

            json.put("appId", appId);
            json.put("channel", channel);
            json.put("client", client);
            json.put("version", version);
            json.put("timestamp", timestamp);
            // org.json put with a null value removes the key, so a null recordId is simply missing
            // from the body.
            json.put("recordId", recordId);
            // address entries are flattened into the top-level object
            for (String key : set) {
                // A later put replaces an earlier one, so an address key such as "recordId" would
                // overwrite the value set above.
                json.put(key, address.get(key));
            }
            str = json.toString();
        } catch (JSONException e) {
            // The exception is only printed, and the method still returns the superclass string.
            e.printStackTrace();
        }
        return str;
    }

    @Override
    public String getUrl() {
        return "/user/vip/updateReceiptInfo";
    }
}
