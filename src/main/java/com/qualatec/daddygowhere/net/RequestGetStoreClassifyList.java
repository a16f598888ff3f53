/*
 * Paged request for the store classify list, starting at page 0 with 20 rows per page and an empty
 * age group filter.
 */
package com.qualatec.daddygowhere.net;

public class RequestGetStoreClassifyList  extends BaseRequestMessage {
	
	public int currentPage = 0;
	public int showCount = 20;
	public String ageGroup = "";
	public RequestGetStoreClassifyList() {
	}
	
	@Override
    public String getUrl() {
        return "/storeClassify/getStoreClassifylist";
    }
}
