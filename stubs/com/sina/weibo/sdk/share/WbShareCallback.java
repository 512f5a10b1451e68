/* Stand-in for the Sina Weibo SDK 4.x WbShareCallback: the share outcome. */
package com.sina.weibo.sdk.share;

public interface WbShareCallback {

    void onWbShareSuccess();

    void onWbShareCancel();

    void onWbShareFail();
}
