/* Stand-in for the Sina Weibo SDK 4.x ImageObject: image bytes of a share message. */
package com.sina.weibo.sdk.api;

public class ImageObject {

    public byte[] imageData;
}
