// Stand-in for the WeChat SDK: a piece of audio shared as the message's media.
package com.tencent.mm.sdk.modelmsg;

public class WXMusicObject implements WXMediaMessage.IMediaObject {
	public String musicUrl;
	public String musicDataUrl;
}
