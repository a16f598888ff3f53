// Small replacement for the Baidu BCS storage SDK: an object's metadata.
package com.baidu.inf.iis.bcs.model;

public class ObjectMetadata {

	private long contentLength = -1;
	private String contentMD5;
	private String contentType;

	public long getContentLength() {
		return contentLength;
	}

	public void setContentLength(long contentLength) {
		this.contentLength = contentLength;
	}

	public String getContentMD5() {
		return contentMD5;
	}

	public void setContentMD5(String contentMD5) {
		this.contentMD5 = contentMD5;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	@Override
	public String toString() {
		return "ObjectMetadata[contentLength=" + contentLength + ", contentMD5=" + contentMD5 + ", contentType=" + contentType + "]";
	}
}
