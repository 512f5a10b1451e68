/*
 * Carries one destination's name, title, icon and sort index, and runs a share to it.
 * doShareAction stores the result callback first, so every later outcome, including bad
 * parameters, goes through shareSuccess or shareFail. Those two read the field at the moment they
 * run. WeChat content is turned into a WXMediaMessage and sent through IWXAPI, with a listener
 * registered on WxCallbackDispatcher under the request's transaction key before the send. Weibo
 * content is handed to SinaWBShareActivity in an intent. releaseData clears the callback, after
 * which any late result is dropped.
 */
package com.ximalaya.ting.android.shareservice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.ximalaya.ting.android.shareservice.base.IShareDstType;
import com.ximalaya.ting.android.shareservice.base.IShareResultCallBack;
import com.ximalaya.ting.android.shareservice.base.ShareFailMsg;
import com.ximalaya.ting.android.wxcallback.wxsharelogin.WxAppConfig;
import com.ximalaya.ting.android.wxcallback.wxsharelogin.WxCallbackDispatcher;
import com.ximalaya.ting.android.wxcallback.wxsharelogin.WxTransactionListener;

/**
 * One share destination, named by its enName ("weixin", "weixinGroup", "tSina", "qq", "qzone").
 * WeChat shares go through the WeChat SDK and come back through XMWXEntryActivity; Weibo shares
 * run in SinaWBShareActivity. QQ has no SDK in this app, so a QQ share fails as unsupported.
 */
public class ShareDstType implements IShareDstType {

    /**
     * Key compared by ShareService.queryShareType and switched on in doShareAction; it must not be
     * null, since a switch on a null String throws NullPointerException.
     */
    private final String enName;
    private final String title;
    private final int iconResId;
    /**
     * Sort key: ShareService orders its list by this value, lower first.
     */
    private final int index;
    /**
     * Set on each doShareAction, so a newer share on the same instance replaces the target of an
     * earlier one still waiting for its result; transient keeps it out of Java serialization.
     */
    private transient IShareResultCallBack callback;

    public ShareDstType(IShareTypeEnum type) {
        this(type.getEnName(), type.getTitle(), type.getIconResId(), type.getIndex());
    }

    public ShareDstType(String enName, String title, int iconResId, int index) {
        this.enName = enName;
        this.title = title;
        this.iconResId = iconResId;
        this.index = index;
    }

    public String getEnName() {
        return enName;
    }

    public String getTitle() {
        return title;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public void doShareAction(Activity activity, ShareContent shareContent, IShareResultCallBack iShareResultCallBack) {
        // Stored before the checks so that even the parameter failure just below reaches the
        // caller.
        this.callback = iShareResultCallBack;
        if (activity == null || shareContent == null) {
            shareFail(new ShareFailMsg(ShareFailMsg.CODE_FAIL, "分享参数错误"));
            return;
        }
        switch (enName) {
            case SHARE_TYPE_WX_FRIEND:
            case SHARE_TYPE_WX_CIRCLE:
                // Both WeChat destinations need ShareWeixinContent; any other subtype fails here
                // without touching the SDK.
                if (!(shareContent instanceof ShareContent.ShareWeixinContent)) {
                    shareFail(new ShareFailMsg(ShareFailMsg.CODE_FAIL, "分享参数错误"));
                    return;
                }
                shareToWeixin(activity, (ShareContent.ShareWeixinContent) shareContent);
                break;
            case SHARE_TYPE_SINA_WB:
                // Any other subtype is swapped for an empty ShareSinaContent, so its own fields do
                // not reach Weibo.
                ShareContent.ShareSinaContent sinaContent = shareContent instanceof ShareContent.ShareSinaContent
                        ? (ShareContent.ShareSinaContent) shareContent : new ShareContent.ShareSinaContent();
                // This type is registered as pending before the activity starts; the activity
                // itself receives only the model in the wb_model extra.
                RiskManager.ShareStats.getInstance().setPending(this);
                Intent intent = new Intent(activity, SinaWBShareActivity.class);
                intent.putExtra("wb_model", sinaContent.toShareModel());
                activity.startActivity(intent);
                break;
            default:
                shareFail(new ShareFailMsg(ShareFailMsg.CODE_UNSUPPORTED, "暂不支持分享到" + title));
                break;
        }
    }

    private void shareToWeixin(Activity activity, ShareContent.ShareWeixinContent content) {
        // registerApp runs before the install check and the send, under the same app id the api
        // was created with.
        IWXAPI api = WXAPIFactory.createWXAPI(activity.getApplicationContext(), WxAppConfig.appId, true);
        api.registerApp(WxAppConfig.appId);
        if (!api.isWXAppInstalled()) {
            shareFail(new ShareFailMsg(ShareFailMsg.CODE_NOT_INSTALLED, "未安装微信"));
            return;
        }
        WXMediaMessage message = new WXMediaMessage();
        // Pages open at targetUrl when it is set, else at url.
        String targetUrl = TextUtils.isEmpty(content.getTargetUrl()) ? content.getUrl() : content.getTargetUrl();
        boolean miniProgram = false;
        switch (content.getShareType()) {
            case 1: {
                WXImageObject imageObject = new WXImageObject();
                // Image sources in priority order: local file path, then bitmap, then raw bytes;
                // with none of them the image object is sent empty.
                if (!TextUtils.isEmpty(content.getLocalImagePath())) {
                    imageObject.imagePath = content.getLocalImagePath();
                } else if (content.getLocalBitmap() != null) {
                    imageObject = new WXImageObject(content.getLocalBitmap());
                } else if (content.getImageData() != null) {
                    imageObject.imageData = content.getImageData();
                }
                message.mediaObject = imageObject;
                break;
            }
            case 0:
                // Type 0 is audio only when an audio url exists: musicUrl gets the page (audio
                // page url, else targetUrl) and musicDataUrl the stream; without an audio url it
                // is sent as a plain web page.
                if (!TextUtils.isEmpty(content.getAudioUrl())) {
                    WXMusicObject musicObject = new WXMusicObject();
                    musicObject.musicUrl = TextUtils.isEmpty(content.getAudioPageUrl()) ? targetUrl : content.getAudioPageUrl();
                    musicObject.musicDataUrl = content.getAudioUrl();
                    message.mediaObject = musicObject;
                    break;
                }
                message.mediaObject = new WXWebpageObject(targetUrl);
                break;
            case 4: {
                WXMiniProgramObject miniProgramObject = new WXMiniProgramObject();
                miniProgramObject.webpageUrl = targetUrl;
                miniProgramObject.userName = content.getMiniProgramUserName();
                // Here url fills the mini program path while targetUrl goes into webpageUrl, so
                // for this type the two fields carry different things.
                miniProgramObject.path = content.getUrl();
                miniProgramObject.miniprogramType = content.getMiniProgramType();
                message.mediaObject = miniProgramObject;
                // Forces transaction key "2" below, whatever the scene.
                miniProgram = true;
                break;
            }
            default:
                message.mediaObject = new WXWebpageObject(targetUrl);
                break;
        }
        message.title = content.getTitle();
        message.description = content.getSummary();
        // Supplied thumb bytes win; only image shares built from a bitmap get a generated thumb,
        // and every other share without thumbData is sent with none.
        if (content.getThumbData() != null) {
            message.thumbData = content.getThumbData();
        } else if (content.getShareType() == 1 && content.getLocalBitmap() != null) {
            message.thumbData = thumbOf(content.getLocalBitmap());
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction is the key XMWXEntryActivity answers under: "0" chat, "1" moments, "2"
        // mini program.
        req.transaction = miniProgram ? "2" : String.valueOf(content.getScene());
        req.message = message;
        // Scene 1 selects moments; any other value, 0 included, goes to a chat session.
        req.scene = content.getScene() == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // Registered before sendReq so the listener is in place when the result arrives; any error
        // other than cancel passes the listener's token string as the failure message.
        WxCallbackDispatcher.getInstance().register(new WxTransactionListener(req.transaction) {
            @Override
            public void onResult(boolean isSuccess, String token, int errCode) {
                if (isSuccess) {
                    shareSuccess();
                } else if (errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    shareFail(new ShareFailMsg(ShareFailMsg.CODE_CANCEL, "分享取消"));
                } else {
                    shareFail(new ShareFailMsg(ShareFailMsg.CODE_FAIL, token));
                }
            }
        });
        // A false return means the request never left, so the listener is removed under the same
        // key and the failure reported at once.
        if (!api.sendReq(req)) {
            WxCallbackDispatcher.getInstance().unregisterKey(req.transaction);
            shareFail(new ShareFailMsg(ShareFailMsg.CODE_FAIL, "分享失败"));
        }
    }

    /**
     * A 150 px wide thumb of the image, as PNG bytes.
     */
    private static byte[] thumbOf(Bitmap bitmap) {
        // Width is capped at 150 and height keeps the ratio in integer math: 600x400 gives
        // 150x100, while 100x50 stays 100x50; the two Math.max calls stop a zero width from
        // dividing by zero and a zero height from reaching createScaledBitmap.
        int width = Math.min(150, bitmap.getWidth());
        int height = Math.max(1, bitmap.getHeight() * width / Math.max(1, bitmap.getWidth()));
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, width, height, true);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Override
    public void shareSuccess() {
        IShareResultCallBack cb = callback;
        if (cb != null) {
            cb.onShareSuccess();
        }
    }

    @Override
    public void shareFail(ShareFailMsg msg) {
        IShareResultCallBack cb = callback;
        if (cb != null) {
            cb.onShareFail(msg);
        }
    }

    @Override
    public void releaseData() {
        // After this, results still pending from an earlier share reach no caller.
        callback = null;
    }
}
