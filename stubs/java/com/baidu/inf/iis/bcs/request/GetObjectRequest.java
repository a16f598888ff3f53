// Small replacement for the Baidu BCS storage SDK: a request for an object or a byte range of it.
package com.baidu.inf.iis.bcs.request;

import com.baidu.inf.iis.bcs.model.Pair;

public class GetObjectRequest {

	private final String bucket;
	private final String object;
	private Pair<Long> range;

	public GetObjectRequest(String bucket, String object) {
		this.bucket = bucket;
		this.object = object;
	}

	public String getBucket() {
		return bucket;
	}

	public String getObject() {
		return object;
	}

	public Pair<Long> getRange() {
		return range;
	}

	public void setRange(Pair<Long> range) {
		this.range = range;
	}
}
