/* Stand-in for the Sina Weibo SDK 4.x WebpageObject: the web-page card of a share message. */
package com.sina.weibo.sdk.api;

public class WebpageObject {

    public String identify;
    public String description;
    public byte[] thumbData;
    public String actionUrl;
    public String defaultText;
}
