/*
 * Pages through books at /books/getlist, filtered by category, ageGroup and orderType; currentPage
 * and showCount choose the page.
 */
package com.qualatec.daddygowhere.net;

import com.google.gson.Gson;

/**
 * 获取书籍列表
 */
public class RequestGetBookList extends BaseRequestMessage {
    /**
     * category            String    书籍的分类id
     * ageGroup        String    分层id
     * currentPage        int        当前页数适用于分页
     * showCount        int        每页有多少记录
     * orderType        int        排序/筛选类型
     */
    public String category = "1";
    public String ageGroup = "";
    public int currentPage = 1;
    public int showCount = 10;
    public int orderType = 1;
    public int status=1;

    /**
     * Keeps the defaults: category "1", an empty ageGroup, page 1, 10 per page, orderType 1 and
     * status 1.
     */
    public RequestGetBookList() {
    }

    /**
     * Sets only the filters; paging stays at page 1 with 10 records, so callers set currentPage
     * themselves for later pages.
     */
    public RequestGetBookList(String category, String ageGroup, int orderType) {
        this.ageGroup = ageGroup;
        this.category = category;
        this.orderType = orderType;
    }

    @Override
    public String getUrl() {
        return "/books/getlist";
    }

    /**
     * Serializes the same way as the base class.
     */
    @Override
    public String getParams() {
        Gson gson = new Gson();
        String value = gson.toJson(this);
        return value;
    }
}
