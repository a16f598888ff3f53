/*
 * ORMLite row counting occurrences of one event, keyed by eventName so each name has one row.
 */
package com.qualatec.daddygowhere.vo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 点击日志表
 */
@DatabaseTable(tableName = "eventCommonData")
public class EventCommonData {
    @DatabaseField(id = true)
    public String eventName = "";
    @DatabaseField
    public int count = 0;// 当前次数
}
