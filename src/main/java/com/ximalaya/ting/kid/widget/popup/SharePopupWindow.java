package com.ximalaya.ting.kid.widget.popup;

import androidx.annotation.NonNull;

import com.ximalaya.ting.android.shareservice.ShareProgressListener;
import com.ximalaya.ting.kid.fragmentui.BaseActivity;
import com.ximalaya.ting.kid.share.ShareManager;

public class SharePopupWindow extends BaseSharePopupWindow {
    private ShareManager shareHelper2;

    public SharePopupWindow(@NonNull BaseActivity hostActivity) {
        super(hostActivity);
        shareHelper2 = new ShareManager(hostActivity);
        // The manager reports results through the base class's shareResultCallback.
        shareHelper2.setResultCallback(shareResultCallback);
    }

    @Override
    protected void shareVia(String platform) {
        // Shares with the base class's shareHelper, then closes the popup.
        shareHelper2.share(shareHelper, platform);
        dismissAfterShare();
    }

    public void setShareInfo(ShareProgressListener shareInfo) {
        shareHelper2.setProgressListener(shareInfo);
    }

    @Override
    public void destroy() {
        // Releases the manager before the base teardown runs.
        shareHelper2.release();
        super.destroy();
    }
}
