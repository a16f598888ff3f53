// Small replacement for the Baidu BCS storage SDK: the content of a fetched object.
package com.baidu.inf.iis.bcs.model;

import java.io.InputStream;

public class DownloadObject {

	private final InputStream content;

	public DownloadObject(InputStream content) {
		this.content = content;
	}

	public InputStream getContent() {
		return content;
	}
}
