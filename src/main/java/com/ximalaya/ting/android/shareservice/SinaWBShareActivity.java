/*
 * A short-lived activity that posts one share to Weibo and reports how it ended. onCreate reads
 * the share model from the intent, sets up the Weibo SDK and a WbShareHandler, and sends the
 * message at once. The SDK's answer comes back through onNewIntent, which hands it to the handler
 * together with this activity as callback. Each of the three callbacks reports a result code to
 * RiskManager.ShareStats and finishes the activity.
 */
package com.ximalaya.ting.android.shareservice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.TextUtils;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;

public class SinaWBShareActivity extends Activity implements WbShareCallback {
    private ShareContent.ShareModel shareModel;
    private WbShareHandler shareHandler;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a model under the wb_model extra there is nothing to share, so the activity
        // closes before touching the SDK.
        this.shareModel = (ShareContent.ShareModel) SinaWBShareActivity.this.getIntent().getSerializableExtra("wb_model");
        if(shareModel ==null){
            finish();
            return;
        }

        // The SDK is installed before the handler is created and registered, and shareWeibo needs
        // that registered handler, so these steps keep this order.
        WbSdk.install(SinaWBShareActivity.this.getApplicationContext(), new AuthInfo(SinaWBShareActivity.this.getApplicationContext(), "YOUR_WEIBO_APP_KEY", "http://www.sample-media.example", "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"));
        shareHandler = new WbShareHandler(this);
        shareHandler.registerApp();
        shareWeibo();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The handler is null when onCreate returned early for a missing model, and such intents
        // are then ignored.
        if(shareHandler!=null) {
            shareHandler.doResultIntent(intent, this);
        }
    }

    private void shareWeibo(){
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // Type 1 sends only an image, using the full image data and falling back to the thumbnail.
        // Any other type sends text, a webpage card and the thumbnail as the image.
        if(shareModel.getShareType() == 1){
            byte[] data = null;
            if(shareModel.getImageData()!=null){
                data = shareModel.getImageData();
            }else{
                data = shareModel.getThumbData();
            }
            weiboMessage.imageObject = buildImageObject(data);
        }else{
            weiboMessage.textObject = buildTextObject();
            weiboMessage.mediaObject = buildWebpageObject();
            weiboMessage.imageObject = buildImageObject(shareModel.getThumbData());
        }


        shareHandler.shareMessage(weiboMessage, false);
    }

    @Override
    public void onWbShareSuccess() {
        // Result codes: 0 for success, 2 for cancel, 1 for failure.
        RiskManager.ShareStats.getInstance().notifyResult(0);
        finish();
    }

    @Override
    public void onWbShareCancel() {
        RiskManager.ShareStats.getInstance().notifyResult(2);
        finish();
    }

    @Override
    public void onWbShareFail() {
        RiskManager.ShareStats.getInstance().notifyResult(1);
        finish();
    }

    private ImageObject buildImageObject(byte[] imageData) {
        ImageObject mImageObject = new ImageObject();
        mImageObject.imageData = imageData;
        return mImageObject;
    }

    private TextObject buildTextObject() {
        TextObject mTextObject = new TextObject();
        // When the content contains the URL, every occurrence of it is removed, because the URL
        // already travels in the webpage object. For content "Listen U now" and URL "U", the text
        // becomes "Listen  now".
        if(!TextUtils.isEmpty(shareModel.getContent())&&!TextUtils.isEmpty(shareModel.getUrl())&&shareModel.getContent().contains(shareModel.getUrl())){
            mTextObject.text = shareModel.getContent().replace(shareModel.getUrl(), "");
        }else{
            mTextObject.text = shareModel.getContent();
        }
        return mTextObject;
    }

    private WebpageObject buildWebpageObject() {
        WebpageObject mediaObject = new WebpageObject();
        // A fresh GUID is made for each share.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.description = shareModel.getDescription();
        // Falls back to the full image data when no thumbnail is set.
        mediaObject.thumbData = shareModel.getThumbData()==null?shareModel.getImageData():shareModel.getThumbData();
        mediaObject.actionUrl = shareModel.getUrl();
        mediaObject.defaultText = shareModel.getDefaultText();
        return mediaObject;
    }
}
