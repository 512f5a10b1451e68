/*
 * Keeps the share destinations in a list sorted by index, finds them by enName and forwards a
 * share to the chosen one. init refills the list from CommonShareType and addShareType appends and
 * re-sorts. Both share overloads end in doShareAction, or in an unsupported failure when no
 * destination is found.
 */
package com.ximalaya.ting.android.shareservice;

import android.app.Activity;
import android.content.Context;

import com.ximalaya.ting.android.shareservice.base.IShareDstType;
import com.ximalaya.ting.android.shareservice.base.IShareResultCallBack;
import com.ximalaya.ting.android.shareservice.base.IShareService;
import com.ximalaya.ting.android.shareservice.base.ShareFailMsg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The share destinations of the app, in index order, starting with the common ones.
 */
public class ShareService implements IShareService {

    /**
     * Returned as is by getShareDstTypes, so outside changes to it affect lookups and order here.
     */
    private final List<ShareDstType> shareDstTypes = new ArrayList<>();

    @Override
    public void init(Context context) {
        // Clearing first lets init run again without duplicating entries.
        shareDstTypes.clear();
        for (IShareDstType.CommonShareType type : IShareDstType.CommonShareType.values()) {
            shareDstTypes.add(new ShareDstType(type));
        }
        sortShareDstType(shareDstTypes);
    }

    @Override
    public List<ShareDstType> getShareDstTypes() {
        return shareDstTypes;
    }

    @Override
    public ShareDstType queryShareType(String dstTypeValue) {
        for (ShareDstType type : shareDstTypes) {
            // Linear scan returning the first match; an unknown or null name yields null, which
            // share turns into an unsupported failure.
            if (type.getEnName().equals(dstTypeValue)) {
                return type;
            }
        }
        return null;
    }

    @Override
    public void share(IShareDstType shareDstType, Activity activity, ShareContent shareContent, IShareResultCallBack iShareResultCallBack) {
        if (shareDstType == null) {
            if (iShareResultCallBack != null) {
                iShareResultCallBack.onShareFail(new ShareFailMsg(ShareFailMsg.CODE_UNSUPPORTED, "不支持的分享渠道"));
            }
            return;
        }
        shareDstType.doShareAction(activity, shareContent, iShareResultCallBack);
    }

    @Override
    public void share(String shareDstType, Activity activity, ShareContent shareContent, IShareResultCallBack iShareResultCallBack) {
        share(queryShareType(shareDstType), activity, shareContent, iShareResultCallBack);
    }

    @Override
    public void addShareType(ShareDstType shareDstType) {
        // Names stay unique: a type whose enName is already present is ignored, not replaced.
        if (shareDstType == null || queryShareType(shareDstType.getEnName()) != null) {
            return;
        }
        shareDstTypes.add(shareDstType);
        sortShareDstType(shareDstTypes);
    }

    @Override
    public void sortShareDstType(List<ShareDstType> types) {
        // Collections.sort is stable, so types with an equal index keep their insertion order.
        Collections.sort(types, (a, b) -> Integer.compare(a.getIndex(), b.getIndex()));
    }

    @Override
    public void releaseShareTypeCallback(IShareDstType shareDstType) {
        if (shareDstType != null) {
            shareDstType.releaseData();
        }
    }
}
