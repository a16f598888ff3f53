/*
 * ORMLite payment log row that also serves as an EventLog.Data entry. The database assigns id, and
 * unset numeric fields keep -1.
 */
package com.qualatec.daddygowhere.vo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 支付日志表
 */
@DatabaseTable(tableName = "eventPayData")
public class EventPayData implements EventLog.Data, Serializable {

    @DatabaseField(generatedId = true)
    public int id = 0;// 自增长主键
    @DatabaseField
    public boolean isNew = true;
    @DatabaseField
    public int memberDuration = -1;//memberDuration 时间类型  会员年月周
    @DatabaseField
    public int memberPort = -1;//档位类型  ,1 2 3 4
    @DatabaseField
    public int paymentType = -1;// 2争对于图书 3争对于会员
    @DatabaseField
    public int paymentResult = 1;

    // 发生时间
    @DatabaseField
    public long time = System.currentTimeMillis();
}
