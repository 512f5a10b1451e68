/*
 * Describes a share destination: string keys naming each target, an enum of five built-in targets
 * carrying icon, display title, ordering index and key, and the callbacks a destination
 * implements. A caller runs doShareAction with the activity, content and result callback. The
 * destination then reports through shareSuccess or shareFail and frees its state in releaseData.
 */
package com.ximalaya.ting.android.shareservice.base;

import android.app.Activity;

import com.ximalaya.ting.android.shareservice.R;
import com.ximalaya.ting.android.shareservice.ShareContent;

import java.io.Serializable;

public interface IShareDstType extends Serializable {

    /**
     * These keys are the enName values of CommonShareType; SHARE_TYPE_DOWNLOAD has no matching
     * enum entry.
     */
    String SHARE_TYPE_WX_FRIEND = "weixin";
    String SHARE_TYPE_WX_CIRCLE = "weixinGroup";
    String SHARE_TYPE_SINA_WB = "tSina";
    String SHARE_TYPE_QQ = "qq";
    String SHARE_TYPE_QZONE = "qzone";
    String SHARE_TYPE_DOWNLOAD = "download";


    enum CommonShareType implements  IShareTypeEnum{
        /**
         * Constructor order is icon, title, index, key; index runs 1 to 5 in declaration order,
         * with the circle target first.
         */
        TYPE_WX_CIRCLE(R.drawable.share_sv_main_share_weixin_circle, "微信朋友圈", 1, SHARE_TYPE_WX_CIRCLE),
        TYPE_WX(R.drawable.share_sv_main_share_weixin, "微信好友", 2, SHARE_TYPE_WX_FRIEND),
        TYPE_SINA_WB(R.drawable.share_sv_main_share_weibo, "新浪微博", 3, SHARE_TYPE_SINA_WB),
        TYPE_QQ(R.drawable.share_sv_main_share_qq_friend, "QQ好友", 4, SHARE_TYPE_QQ),
        TYPE_QZONE(R.drawable.share_sv_main_share_qq_zone, "QQ空间", 5, SHARE_TYPE_QZONE);

        public String title;
        public int iconResId;
        public int index;
        public String enName;

        CommonShareType(int iconResId, String title, int index, String enName) {
            this.iconResId = iconResId;
            this.title = title;
            this.index = index;
            this.enName = enName;
        }

        @Override
        public int getIndex() {
            return index;
        }

        @Override
        public String getTitle() {
            return this.title;
        }

        @Override
        public int getIconResId() {
            return this.iconResId;
        }

        @Override
        public String getEnName(){
            return this.enName;
        }

    }

    /**
     * Lets CommonShareType and any other destination enum be read through the same four getters.
     */
    interface IShareTypeEnum {

        String getEnName();

        int getIconResId();

        int getIndex();

        String getTitle();
    }

    void doShareAction(Activity activity, ShareContent shareContent,
                       IShareResultCallBack iShareResultCallBack);

    void shareSuccess();

    void shareFail(ShareFailMsg msg);

    void releaseData();
}
