/*
 * Serializable product entry with an integer price. fullPackPath is public and also has a getter
 * and setter, so both routes read and write the same field.
 */
package com.qualatec.daddygowhere.vo;

import java.io.Serializable;

/**
 * 数据 tietu
 *
 */
public class Tietu implements Serializable {
    public String cover = "";
    public String createTime = "";
    public String id = "";
    public int initialPrice = 0; // 默认的价格
    public String name = "";

    public String fullPackPath = "";// 完整包地址

    public String getFullPackPath() {
        return fullPackPath;
    }

    public void setFullPackPath(String fullPackPath) {
        this.fullPackPath = fullPackPath;
    }
}
