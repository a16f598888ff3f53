// Small replacement for the Baidu BCS storage SDK: the result of a call.
package com.baidu.inf.iis.bcs.response;

public class BaiduBCSResponse<T> {

	private final T result;

	public BaiduBCSResponse(T result) {
		this.result = result;
	}

	public T getResult() {
		return result;
	}
}
