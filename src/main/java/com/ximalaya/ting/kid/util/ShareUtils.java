/*
 * Builds ShareContent for a track and tells whether sharing is switched on for this app build.
 */
package com.ximalaya.ting.kid.util;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.jaltalor.platform.utils.AppContext;
import com.jaltalor.platform.utils.AppPreferences;
import com.ximalaya.ting.android.shareservice.ShareContent;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.domain.service.AccountService;
import com.ximalaya.ting.kid.xmplayeradapter.ConcreteTrack;
import com.miroria.pad.tingkid.R;

public class ShareUtils {

    public static ShareContent buildShareInfo(String originObject, ConcreteTrack track, Drawable cover) {
        ShareContent shareContent = new ShareContent();
        Application app = TingApplication.getAppContext();
        AccountService service = TingApplication.getInstance().getServiceManager().getAccountService();
        // Source 4 tracks get a follow-read title, a fixed description and a record share URL
        // carrying the selected child's name and avatar, so a selected child is required there.
        // Other tracks use the track and album names and a track URL.
        if (track.getSource() == 4) {
            shareContent.setTitle(String.format(app.getString(R.string.share_follow_info), track.getName()));
            shareContent.setContent(app.getString(R.string.share_readings_desc));
            Child child = service.getSelectedChild();
            shareContent.setUrl(service.getRecordShareUrl(track.getTrackId(), track.getAlbumId(), track.getRecordId(),
                    child.getName(), child.getAvatar()));
        } else {
            shareContent.setTitle(track.getName());
            shareContent.setContent(track.getAlbumName());
            shareContent.setUrl(service.getTrackShareUrl(track.getAlbumId(), track.getTrackId()));
        }

        // Share type 3 is used only for tracks that are not source 4, are type one or type two,
        // and are not samples. Every other case gets type 0 plus originObject.
        if (track.getSource() != 4 && (track.isTypeOne() || track.isTypeTwo()) && !track.isSample()) {
            shareContent.setShareType(3);
        } else {
            shareContent.setShareType(0);
            shareContent.setOriginObject(originObject);
        }

        // Only a BitmapDrawable cover yields a thumbnail, compressed by
        // BitmapUtils.compressToPngSize with 32 as its size argument. A null or other drawable
        // leaves the thumbnail unset.
        if (null != cover && cover instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) cover).getBitmap();
            shareContent.setThumbData(BitmapUtils.compressToPngSize(bitmap, 32));
        }
        return shareContent;
    }

    public static boolean isKidAppActive() {
        // True only when the stored share flag is on and the running package id equals the fixed
        // one, so builds under another package id always return false.
        boolean isOpenForThirdPartyAuthorization = AppPreferences.getInstance(AppContext.getContext()).isShowWxShare();
        boolean isKidApp = "com.ximalaya.ting.kid".equals(TingApplication.getAppContext().getPackageName());
        return isOpenForThirdPartyAuthorization && isKidApp;
    }

}
