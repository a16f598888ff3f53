/*
 * Gson target for every reply; res_code -1 and an empty result object remain when the JSON omits
 * them.
 */
package com.qualatec.daddygowhere.net;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;

/**
 * 服务器响应的通用结构
 */
public class BaseResponseMessage implements Serializable {

    public int res_code = -1;
    public JsonElement result = new JsonObject();
    public String message;
    public long time = 0;
}
