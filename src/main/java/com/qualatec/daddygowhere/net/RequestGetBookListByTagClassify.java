package com.qualatec.daddygowhere.net;

/**
 * 按标签分类获取书籍列表
 */
public class RequestGetBookListByTagClassify extends BaseRequestMessage {
    /**
     * int currentPage              当前页数
     * int showCount                每页条数
     * String classifyCode           一级分类code
     * String id                     二级分类id
     * String storeId
     * String ageGroup
     * int orderType
     */

    public int currentPage = 0;
    public int showCount = 20;
    public String classifyCode = "";
    public String id = "";
    /**
     * A null storeId is left out of the JSON unless the constructor gets a value.
     */
    public String storeId = null;
    public String ageGroup = "";
    public int orderType = 1;

    /**
     * tagClassifyId goes into the field id; paging starts at page 0 with 20 rows.
     */
    public RequestGetBookListByTagClassify(String classifyCode, String ageGroup, String tagClassifyId, int orderType, String storeId) {
        this.orderType = orderType;
        this.classifyCode = classifyCode;
        this.id = tagClassifyId;
        this.ageGroup = ageGroup;
        this.storeId = storeId;
    }

    @Override
    public String getUrl() {
        return "/bookTagClassify/getBookListByTagClassify";
    }


}
