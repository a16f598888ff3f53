package com.qualatec.daddygowhere.base;

/**
 * A page of the book host that loads its own data from the server.
 */
public interface INetRequest {

	/** 加载或刷新数据 */
	void refreshData();

	/** 取消未完成的请求 */
	void onTaskDestroy();
}
