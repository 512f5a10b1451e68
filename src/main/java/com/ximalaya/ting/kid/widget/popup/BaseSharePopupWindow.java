/*
 * Share-sheet popup. initContentView wires the cancel, moment, QQ and WeChat buttons to
 * onShareButtonClick and hides the Weibo button. A channel click goes to the subclass's
 * shareVia(channel) when shareContent is set. Otherwise it goes to OnShareClickListener, followed
 * by dismissAfterShare. ShareService is created and initialised after the base constructor has
 * already run initContentView. shareResultCallback routes share outcomes to the overridable
 * onShareFailed and onShareSucceeded hooks, which show toasts.
 */
package com.ximalaya.ting.kid.widget.popup;

import android.text.TextUtils;
import android.view.View;

import com.ximalaya.ting.android.shareservice.ShareContent;
import com.ximalaya.ting.android.shareservice.ShareService;
import com.ximalaya.ting.android.shareservice.base.IShareResultCallBack;
import com.ximalaya.ting.android.shareservice.base.ShareFailMsg;
import com.ximalaya.ting.kid.fragmentui.BaseActivity;
import com.miroria.pad.tingkid.R;

public abstract class BaseSharePopupWindow extends BasePopupWindow {

    public interface OnShareClickListener {
        void onShareWeChat();

        void onShareWXCircle();

        void onShareQQ();
    }

    private OnShareClickListener shareClickListener;
    ShareService shareService;
    /**
     * Turns ShareService results into the overridable onShareFailed and onShareSucceeded hooks.
     */
    IShareResultCallBack shareResultCallback = new IShareResultCallBack() {
        @Override
        public void onShareFail(ShareFailMsg object) {
            onShareFailed(object);
        }

        @Override
        public void onShareSuccess() {
            onShareSucceeded();
        }
    };
    ShareContent shareContent;

    /**
     * Ids missing from the layout are skipped silently, so a layout can leave out any button.
     */
    private void bindClick(View contentView, int id, View.OnClickListener l) {
        View view = contentView.findViewById(id);
        if (view != null) {
            view.setOnClickListener(l);
        }
    }

    public ShareContent getShareContent() {
        return shareContent;
    }

    protected void closeWindow() {
        dismiss();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.popup_share;
    }

    protected void notifyItemClick(int id) {
        if (itemClickListener != null) {
            itemClickListener.onClick(id);
        }
    }

    /**
     * When shareContent is set, the share goes through shareVia and the popup stays open here.
     * Otherwise OnShareClickListener handles it and the popup dismisses afterwards. Weibo always
     * goes through shareVia. Every click except cancel is then reported to OnItemClickListener,
     * including ids not matched above.
     */
    protected void onShareButtonClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                closeWindow();
                break;
            case R.id.btn_share_wechat:
                if (shareContent != null) {
                    shareVia("weixin");
                } else if (shareClickListener != null) {
                    shareClickListener.onShareWeChat();
                    dismissAfterShare();
                }
                break;
            case R.id.btn_share_moment:
                if (shareContent != null) {
                    shareVia("weixinGroup");
                } else if (shareClickListener != null) {
                    shareClickListener.onShareWXCircle();
                    dismissAfterShare();
                }
                break;
            case R.id.btn_share_qq:
                if (shareContent != null) {
                    shareVia("qq");
                } else if (shareClickListener != null) {
                    shareClickListener.onShareQQ();
                    dismissAfterShare();
                }
                break;
            case R.id.btn_share_weibo:
                shareVia("tSina");
                break;
        }
        if (v.getId() != R.id.btn_cancel) {
            notifyItemClick(v.getId());
        }
    }

    protected void onShareFailed(ShareFailMsg object) {
        // Shows a toast only for a non-null result with a non-empty message. Anything else fails
        // silently.
        if (object != null
                && !TextUtils.isEmpty(object.getErrorMsg())) {
            hostActivity.showToastMessage(object.getErrorMsg());
        }
    }

    /**
     * 分享成功后的回调
     */
    protected void onShareSucceeded() {
        hostActivity.showToast(R.string.t_share_success);
    }

    public void setOnShareClickListener(OnShareClickListener l) {
        this.shareClickListener = l;
    }

    public void setShareContent(ShareContent shareContent) {
        this.shareContent = shareContent;
    }

    @Override
    protected void initContentView(View contentView) {
        // All buttons share one listener and are told apart by view id in onShareButtonClick.
        View.OnClickListener l = this::onShareButtonClick;
        bindClick(contentView, R.id.btn_cancel, l);
        bindClick(contentView, R.id.btn_share_moment, l);
        bindClick(contentView, R.id.btn_share_qq, l);
        bindClick(contentView, R.id.btn_share_wechat, l);
        // Hidden, so its case in onShareButtonClick is reached only if a subclass shows the button
        // again.
        setVisibilityById(contentView, R.id.btn_share_weibo, View.GONE);
    }

    protected void dismissAfterShare() {
        if (shouldDismissAfterShare()) {
            // Clearing closeRequested first keeps OnCloseListener from firing. A share-driven
            // dismissal is not reported as a close, while cancel or an outside touch is.
            clearCloseRequest();
            dismiss();
        }
    }

    private void setVisibilityById(View contentView, int id, int visibility) {
        View view = contentView.findViewById(id);
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Receives the channel keys "weixin", "weixinGroup", "qq" or "tSina" from onShareButtonClick.
     */
    protected abstract void shareVia(String channel);

    /**
     * Override to return false to keep the sheet open after a listener-handled share.
     */
    protected boolean shouldDismissAfterShare() {
        return true;
    }

    public BaseSharePopupWindow(BaseActivity context) {
        super(context);
        // shareService is still null while super(context) runs. Hooks called from the base
        // constructor, such as initContentView, must not use it.
        shareService = new ShareService();
        shareService.init(context);
    }

}
