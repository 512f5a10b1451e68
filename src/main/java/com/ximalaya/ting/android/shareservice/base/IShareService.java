/*
 * Declares the share service contract: list destinations and look one up by its string value,
 * register and sort them, and send content to one destination chosen either by object or by string
 * key. After sharing, the destination's callback can be released through releaseShareTypeCallback.
 */
package com.ximalaya.ting.android.shareservice.base;

import android.app.Activity;

import com.ximalaya.ting.android.routeservice.base.IService;
import com.ximalaya.ting.android.shareservice.ShareDstType;
import com.ximalaya.ting.android.shareservice.ShareContent;

import java.util.List;

public interface IShareService extends IService {

    List<ShareDstType> getShareDstTypes();

    ShareDstType queryShareType(String dstTypeValue);

    /**
     * 分享到第三方
     * @param activity
     * @param shareContent
     * @param iShareResultCallBack
     */
    void share(IShareDstType shareDstType, Activity activity, ShareContent shareContent,
               IShareResultCallBack iShareResultCallBack);

    /**
     * 分享到第三方
     * @param activity
     * @param shareContent
     * @param iShareResultCallBack
     */
    void share(String shareDstType, Activity activity, ShareContent shareContent,
               IShareResultCallBack iShareResultCallBack);

    void addShareType(ShareDstType shareDstType);

    void sortShareDstType(List<ShareDstType> types);

    void releaseShareTypeCallback(IShareDstType shareDstType);

}
