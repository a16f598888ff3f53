// Stand-in for the Sina Weibo SDK: a post with a single part.
package com.sina.weibo.sdk.api;

public class WeiboMessage {
	public BaseMediaObject mediaObject;
}
