// Stand-in for the Sina Weibo SDK: a Weibo sign-in's token (callers only name the type).
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {
}
