/*
 * Share request carrying raw encoded image bytes for one target.
 */
package com.ximalaya.ting.kid.share;

public class ShareImage extends ShareRequest {

    public final byte[] imageData;

    public ShareImage(ShareTarget target, byte[] imageData) {
        super(target);
        this.imageData = imageData;
    }
}
