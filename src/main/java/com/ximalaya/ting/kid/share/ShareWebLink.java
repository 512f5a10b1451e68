/*
 * Share request describing a web link: title, target URL and description, plus a thumbnail given
 * both as an image URL and as raw bytes. ShareAction copies all of these into WeChat content.
 */
package com.ximalaya.ting.kid.share;

public class ShareWebLink extends ShareRequest {
    public final String title;
    public final String url;
    public final String description;
    public final String imageUrl;
    public final byte[] thumbnail;

    public ShareWebLink(ShareTarget target, String title, String url, String description, String imageUrl, byte[] thumbnail) {
        super(target);
        this.title = title;
        this.url = url;
        this.description = description;
        this.imageUrl = imageUrl;
        this.thumbnail = thumbnail;
    }

}
