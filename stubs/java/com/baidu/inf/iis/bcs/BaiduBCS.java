// Small replacement for the Baidu BCS storage SDK client: reads an object's metadata (HEAD) and byte ranges (GET with Range) over HTTP from host/bucket/object.
package com.baidu.inf.iis.bcs;

import com.baidu.inf.iis.bcs.model.DownloadObject;
import com.baidu.inf.iis.bcs.model.ObjectMetadata;
import com.baidu.inf.iis.bcs.model.Pair;
import com.baidu.inf.iis.bcs.request.GetObjectRequest;
import com.baidu.inf.iis.bcs.response.BaiduBCSResponse;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class BaiduBCS {

	private static final int TIMEOUT = 10000;

	private final String host;

	public BaiduBCS(String host) {
		this.host = host;
	}

	/**
	 * HEAD of the object: Content-Length, Content-MD5 and Content-Type.
	 */
	public BaiduBCSResponse<ObjectMetadata> getObjectMetadata(String bucket, String object) throws IOException {
		HttpURLConnection cnn = open(bucket, object);
		try {
			cnn.setRequestMethod("HEAD");
			check(cnn);
			ObjectMetadata metadata = new ObjectMetadata();
			String length = cnn.getHeaderField("Content-Length");
			metadata.setContentLength(length != null ? Long.parseLong(length.trim()) : -1);
			metadata.setContentMD5(cnn.getHeaderField("Content-MD5"));
			metadata.setContentType(cnn.getHeaderField("Content-Type"));
			return new BaiduBCSResponse<ObjectMetadata>(metadata);
		} finally {
			cnn.disconnect();
		}
	}

	/**
	 * GET of the object, or of the byte range "bytes=first-second" when the request has one.
	 * The content stream is left open for the caller to read and close.
	 */
	public BaiduBCSResponse<DownloadObject> getObject(GetObjectRequest request) throws IOException {
		HttpURLConnection cnn = open(request.getBucket(), request.getObject());
		Pair<Long> range = request.getRange();
		if (range != null) {
			cnn.setRequestProperty("Range", "bytes=" + range.getFirst() + "-" + range.getSecond());
		}
		check(cnn);
		return new BaiduBCSResponse<DownloadObject>(new DownloadObject(cnn.getInputStream()));
	}

	/** host + "/" + bucket + object, as DownloadTask builds the same address */
	private HttpURLConnection open(String bucket, String object) throws IOException {
		String url = (host.startsWith("http") ? "" : "http://") + host;
		url += (bucket == null || bucket.length() == 0) ? "" : "/" + bucket;
		url += object;
		HttpURLConnection cnn = (HttpURLConnection) new URL(url).openConnection();
		cnn.setConnectTimeout(TIMEOUT);
		cnn.setReadTimeout(TIMEOUT);
		return cnn;
	}

	private static void check(HttpURLConnection cnn) throws IOException {
		int code = cnn.getResponseCode();
		if (code < 200 || code >= 300) {
			cnn.disconnect();
			throw new IOException("BCS " + cnn.getURL() + " -> " + code);
		}
	}
}
