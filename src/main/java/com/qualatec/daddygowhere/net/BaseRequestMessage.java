/*
 * Base for all API requests. Subclasses add public fields and return their path from getUrl.
 * getParams serializes the whole object with Gson, including the common fields set here and any
 * subclass fields. toBasicNameValuePairs packs that JSON together with a token derived from the
 * device id into the form pairs "token" and "params".
 */
package com.qualatec.daddygowhere.net;

import com.google.gson.Gson;
import com.qualatec.dadwheregoing.BaseApplication;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public abstract class BaseRequestMessage {
    public String version = BaseApplication.VERSIONCODE + "";// 版本号
    /**
     * 客户端类型
     */
    public int client = 1;
    /**
     * 项目id
     */
    public int appId = 1;
    /**
     * 渠道名称，app是从哪里来的
     */
    public String channel = BaseApplication.UMENG_CHANNEL;
    /**
     * Captured when the object is created, not when it is sent, so a reused request keeps its
     * first time.
     */
    public String timestamp = System.currentTimeMillis() + "";// 毫秒

    public abstract String getUrl();


    public String getParams() {
        Gson gson = new Gson();
        // Gson writes every non-transient field, subclass fields included, and by default leaves
        // out fields that are null.
        String value = gson.toJson(this);//业务参数json化
        return value;
    }

    public String getToken() {
        String deviceId = DeviceIdUtil.getDeviceId(BaseApplication.context);//进行token的获取(deviceId)
        return deviceId;
    }

    /**
     * 安全验证，转换成可以传输的数据格式
     *
     * @return
     */
    public List<BasicNameValuePair> toBasicNameValuePairs() {
        List<BasicNameValuePair> mBasicNameValuePairs = new ArrayList<BasicNameValuePair>();
        //装饰请求
        String param = getParams();
        // Dashes are stripped from getToken()'s result, TkStringUtil.uKey is appended, and the
        // string is passed through TkStringUtil.enKey, so overriding getToken changes the token.
        String token = TkStringUtil.enKey(getToken().toString().replaceAll("-","") + TkStringUtil.uKey);
        mBasicNameValuePairs.add(new BasicNameValuePair("token", token));
        mBasicNameValuePairs.add(new BasicNameValuePair("params", param));
        return mBasicNameValuePairs;
    }


}
