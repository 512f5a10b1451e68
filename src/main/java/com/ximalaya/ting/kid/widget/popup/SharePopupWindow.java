/*
 * Share popup that hands the actual sharing to a ShareManager of its own, wired to the base
 * class's result callback. The chosen platform goes to that manager with shareContent, and the
 * manager is released in destroy before the base teardown runs.
 */
package com.ximalaya.ting.kid.widget.popup;

import androidx.annotation.NonNull;

import com.ximalaya.ting.android.shareservice.ShareProgressListener;
import com.ximalaya.ting.kid.fragmentui.BaseActivity;
import com.ximalaya.ting.kid.share.ShareManager;

public class SharePopupWindow extends BaseSharePopupWindow {
    private ShareManager shareManager;

    public SharePopupWindow(@NonNull BaseActivity hostActivity) {
        super(hostActivity);
        shareManager = new ShareManager(hostActivity);
        shareManager.setResultCallback(shareResultCallback);
    }

    @Override
    protected void shareVia(String platform) {
        // Shares with the base class's shareContent, then closes the popup.
        shareManager.share(shareContent, platform);
        dismissAfterShare();
    }

    public void setShareInfo(ShareProgressListener shareInfo) {
        // Progress of later shares is reported to the given listener.
        shareManager.setProgressListener(shareInfo);
    }

    @Override
    public void destroy() {
        shareManager.release();
        super.destroy();
    }
}
