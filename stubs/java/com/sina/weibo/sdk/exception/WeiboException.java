// Stand-in for the Sina Weibo SDK: an error during a Weibo sign-in.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
