package com.ximalaya.ting.android.shareservice;

import com.ximalaya.ting.android.shareservice.base.IShareDstType;
import com.ximalaya.ting.android.shareservice.base.ShareFailMsg;

/**
 * Bookkeeping of shares that finish in another activity.
 */
public class RiskManager {

    /**
     * The destination whose share is under way in another activity (Weibo). notifyResult hands its
     * outcome back to it: 0 success, 1 failure, 2 cancel.
     */
    public static class ShareStats {
        private static final ShareStats INSTANCE = new ShareStats();

        private IShareDstType pending;

        public static ShareStats getInstance() {
            return INSTANCE;
        }

        public synchronized void setPending(IShareDstType dstType) {
            pending = dstType;
        }

        public void notifyResult(int result) {
            IShareDstType dstType;
            synchronized (this) {
                dstType = pending;
                pending = null;
            }
            if (dstType == null) {
                return;
            }
            if (result == 0) {
                dstType.shareSuccess();
            } else if (result == 2) {
                dstType.shareFail(new ShareFailMsg(ShareFailMsg.CODE_CANCEL, "分享取消"));
            } else {
                dstType.shareFail(new ShareFailMsg(ShareFailMsg.CODE_FAIL, "分享失败"));
            }
        }
    }
}
