/*
 * Uploads event logs together with device details to /collection/dataCollection.
 */
package com.qualatec.daddygowhere.net;

import com.qualatec.daddygowhere.vo.EventLog;

import java.util.ArrayList;

/**
 * 用户行为数据统计
 */
public class RequestCollectionDataCollection extends BaseRequestMessage {
    public String appEdition = "";//        app版本名称
    public String deviceModel = "";//        设备模型
    /**
     * Base fields are initialized before these, so appKey and deviceSysType copy the values appId
     * and client have at construction; changing those later does not update these copies.
     */
    public int appKey = appId;//                项目id
    public int deviceSysType = client;//        设备操作系统类型
    public String deviceSysVersion = "";//        设备系统版本
    public String time = "";//        上传时间
    public String deviceUniqueID = "";//        设备唯一id
    public String deviceBrand = "";//        设备品牌
    public ArrayList<EventLog> data = new ArrayList<EventLog>();//        数据

    @Override
    public String getUrl() {
        return "/collection/dataCollection";
    }

}
