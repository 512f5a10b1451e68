/*
 * Sends one share request to a social platform through ShareService. The request's target picks
 * both the platform key and the content class. The request's subclass picks the WeChat content
 * type code and which fields are copied. The result is relayed to the caller's Callback. WeChat
 * and Moments content is filled from the request, while QQ and QZone content is created but left
 * unfilled. An unsupported request class or target throws UnsupportedOperationException before
 * anything is sent.
 */
package com.ximalaya.ting.kid.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ximalaya.ting.android.shareservice.ShareContent;
import com.ximalaya.ting.android.shareservice.ShareService;
import com.ximalaya.ting.android.shareservice.base.IShareResultCallBack;
import com.ximalaya.ting.android.shareservice.base.ShareFailMsg;

public class ShareAction {

    public interface Callback {
        void onSuccess();

        void onFailure(int code, String message);
    }

    private ShareRequest content;
    private Activity activity;
    private Callback callback;
    private ShareService shareService;

    public ShareAction(ShareRequest content, Activity activity, Callback callback) {
        this.content = content;
        this.activity = activity;
        this.callback = callback;
        shareService = new ShareService();
        // Uses the activity's application context at construction, so the activity must be
        // non-null here.
        shareService.init(activity.getApplicationContext());
    }

    private int getType(ShareRequest request) {
        // Checks run in order and the first match wins; for example, a ShareWebLink yields 0. The
        // code only reaches WeChat content, but any other class throws even for QQ targets.
        if (request instanceof ImageShareRequest) {
            return 3;
        }
        if (request instanceof ShareWebLink) {
            return 0;
        }
        if (request instanceof ShareImage) {
            return 1;
        }
        throw new UnsupportedOperationException();
    }

    private String getPlatformName(ShareRequest request) {
        // Gives the platform key passed to ShareService.share; MOMENT and WECHAT share a content
        // class and differ by this key and the first constructor argument.
        switch (request.target) {

            case MOMENT:
                return "weixinGroup";
            case WECHAT:
                return "weixin";
            case QQ:
                return "qq";
            case QZONE:
                return "qzone";
            default:
                break;
        }
        throw new UnsupportedOperationException();
    }

    private ShareContent buildShareContent(ShareRequest request) {
        // getType runs before the target switch, so an unsupported request class throws regardless
        // of target.
        int type = getType(request);
        switch (request.target) {

            case MOMENT:
                // The first argument separates targets that share a class: 1 for MOMENT against 0
                // for WECHAT, and 1 for QZONE against 0 for QQ.
                return new ShareContent.ShareWeixinContent(1, type);
            case WECHAT:
                return new ShareContent.ShareWeixinContent(0, type);
            case QQ:
                return new ShareContent.ShareQqContent(0);

            case QZONE:
                return new ShareContent.ShareQqContent(1);
            default:
                break;
        }
        throw new UnsupportedOperationException();
    }

    private void fillWeixinContent(ShareRequest request, ShareContent.ShareWeixinContent content) {
        if (request instanceof ShareImage) {
            byte[] imageData = ((ShareImage) request).imageData;
            // The whole array is decoded; undecodable bytes give a null bitmap, and null imageData
            // throws NullPointerException.
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
            content.setLocalBitmap(bitmap);
        } else if (request instanceof ImageShareRequest) {
            ImageShareRequest shareRequest = (ImageShareRequest) request;
            // targetUrl fills both url fields, and imageBytes becomes the thumbnail.
            content.setUrl(shareRequest.targetUrl);
            content.setTargetUrl(shareRequest.targetUrl);
            content.setTitle(shareRequest.title);
            content.setSummary(shareRequest.summary);
            content.setThumbData(shareRequest.imageBytes);
        } else if (request instanceof ShareWebLink) {
            ShareWebLink shareRequest = (ShareWebLink) request;
            // Both the thumbnail URL and the raw thumbnail bytes are passed on.
            content.setThumbSource(shareRequest.imageUrl);
            content.setTargetUrl(shareRequest.url);
            content.setUrl(shareRequest.url);
            content.setThumbData(shareRequest.thumbnail);
            content.setTitle(shareRequest.title);
            content.setSummary(shareRequest.description);
        }
    }

    private void fillQqContent(ShareRequest request, ShareContent.ShareQqContent content) {
    }

    public void share() {
        // The content is built, then filled, then sent; the service receives it only after
        // filling.
        ShareContent shareContent = buildShareContent(content);
        if (shareContent instanceof ShareContent.ShareWeixinContent) {
            ShareContent.ShareWeixinContent shareWeixinContent = (ShareContent.ShareWeixinContent) shareContent;
            fillWeixinContent(content, shareWeixinContent);
        } else if (shareContent instanceof ShareContent.ShareQqContent) {
            ShareContent.ShareQqContent qqContent = (ShareContent.ShareQqContent) shareContent;
            fillQqContent(content, qqContent);
        }

        // Results reach the caller through this adapter. A null failure message becomes code 0
        // with a null message.
        shareService.share(
                getPlatformName(content),
                activity,
                shareContent,
                new IShareResultCallBack() {
                    @Override
                    public void onShareSuccess() {
                        callback.onSuccess();
                    }

                    @Override
                    public void onShareFail(ShareFailMsg shareFailMsg) {
                        callback.onFailure(
                                shareFailMsg == null ? 0 : shareFailMsg.getErrorCode(),
                                shareFailMsg == null ? null : shareFailMsg.getErrorMsg()
                        );
                    }
                }
        );
    }
}
