/* Stand-in for the Sina Weibo SDK 4.x WeiboMultiMessage: text, image and web-page parts of one share. */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

    public TextObject textObject;
    public ImageObject imageObject;
    public WebpageObject mediaObject;
}
