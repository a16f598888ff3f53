// Stand-in for the Sina Weibo SDK: a web page card in a Weibo post.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class WebpageObject extends BaseMediaObject {
	public String title;
	public String description;
	public String actionUrl;
	public String defaultText;
	public byte[] thumbData;

	public void setThumbImage(Bitmap bitmap) {
		thumbData = toBytes(bitmap);
	}
}
