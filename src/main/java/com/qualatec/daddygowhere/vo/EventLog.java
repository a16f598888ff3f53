/*
 * Wraps an event name and its records. data holds any EventLog.Data implementation, such as
 * EventPayData rows.
 */
package com.qualatec.daddygowhere.vo;

import java.util.ArrayList;

/**
 * 事件数据包装类
 */
public class EventLog {
    // 事件名称
    public static final String EVENT_PAY = "Payment";
    // 事件数据
    public String event = "Payment";
    public ArrayList<Data> data = new ArrayList<Data>();

    /**
     * 保存EventLog数据的父接口
     */
    public interface Data {

    }
}
