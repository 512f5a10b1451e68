/*
 * Share request that adds a title, a summary, a target URL and raw image bytes to the share target
 * held by the base request.
 */
package com.ximalaya.ting.kid.share;

public class ImageShareRequest extends ShareRequest {

    public final String title;
    public final String summary;
    public final String targetUrl;
    public final byte[] imageBytes;

    public ImageShareRequest(ShareTarget target, String title, String summary, String targetUrl, byte[] imageBytes) {
        super(target);
        this.title = title;
        this.summary = summary;
        this.targetUrl = targetUrl;
        this.imageBytes = imageBytes;
    }

}
