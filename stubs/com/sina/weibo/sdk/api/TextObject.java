/* Stand-in for the Sina Weibo SDK 4.x TextObject: text of a share message. */
package com.sina.weibo.sdk.api;

public class TextObject {

    public String text;
}
