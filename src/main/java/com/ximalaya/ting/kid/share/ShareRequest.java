/*
 * Base for share requests; holds the chosen target platform, set once at construction.
 */
package com.ximalaya.ting.kid.share;

public abstract class ShareRequest {

    public final ShareTarget target;

    ShareRequest(ShareTarget target) {
        this.target = target;
    }

    public enum ShareTarget {
        WECHAT,
        MOMENT,
        QQ,
        QZONE
    }

}
