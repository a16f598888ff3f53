/*
 * Persisted answer page whose table keeps only id and the raw JSON content. refresh parses content
 * and copies its values onto this object.
 */
package com.qualatec.daddygowhere.vo;

import com.google.gson.Gson;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 答题类
 */

@DatabaseTable(tableName = "answers")
public class AnswerPage implements Serializable {


    @DatabaseField(id=true)
    public String id="";

    @DatabaseField
    public String content = "";

    public String fullPackPath = "";// 完整包地址

    public String initialPrice = "12.88";
    public String createTime = "";
    public boolean buy = false;

    //转换
    public AnswerPage refresh() {
        // Any failure leaves the fields as they were. This includes empty content, where Gson
        // returns null and reading parsed.buy throws. The object itself is returned either way,
        // for chaining.
        try {
            AnswerPage parsed = new Gson().fromJson(this.content, AnswerPage.class);
            this.buy = parsed.buy;
            this.createTime = parsed.createTime;
            this.fullPackPath = parsed.fullPackPath;
            this.id = parsed.id;
            this.initialPrice = parsed.initialPrice;
        } catch (Exception e) {
        }
        return this;
    }

}
