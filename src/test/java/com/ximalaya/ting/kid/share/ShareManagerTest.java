/*
 * Exercises ShareManager from a started MainActivity under Robolectric, with MMKV and encryption
 * shadows in place. Two tests hand a link built by link() to share() with a platform key, idle the
 * main looper so queued work runs, and then check either the failure callback's error code or the
 * next started activity. The third test calls the static getShareUrl on its own, with no activity.
 */
package com.ximalaya.ting.kid.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ximalaya.ting.android.shareservice.ShareContent;
import com.ximalaya.ting.android.shareservice.SinaWBShareActivity;
import com.ximalaya.ting.android.shareservice.base.IShareResultCallBack;
import com.ximalaya.ting.android.shareservice.base.ShareFailMsg;
import com.ximalaya.ting.kid.MainActivity;
import com.ximalaya.ting.kid.MainActivityFixture;
import com.ximalaya.ting.kid.ShadowEncryptUtil;
import com.ximalaya.ting.kid.ShadowMMKV;
import com.ximalaya.ting.kid.TingApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J118: sharing a link from MainActivity to WeChat and Weibo, and the shared link's content type. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land", shadows = {ShadowMMKV.class, ShadowEncryptUtil.class},
        instrumentedPackages = "com.tencent.mmkv")
public class ShareManagerTest {

    // Builds a new instance on each call, so a test that changes its content cannot affect another
    // test.
    private static ShareContent link() {
        ShareContent content = new ShareContent();
        content.setShareType(3);
        content.setTitle("Story");
        content.setSummary("A story");
        content.setUrl("https://www.kidsapp.example/album?id=5");
        return content;
    }

    /** WeChat is not installed on the device: the share fails and says so. */
    @Test
    public void weixinShareFailsWithoutWeChat() {
        MainActivity activity = MainActivityFixture.start();
        // Each callback adds one int: 0 for success, or otherwise the failure's error code. One
        // list comparison therefore checks both which callback ran and how many times.
        List<Integer> results = new ArrayList<>();
        ShareManager manager = new ShareManager(activity);
        manager.setResultCallback(new IShareResultCallBack() {
            @Override
            public void onShareSuccess() {
                results.add(0);
            }

            @Override
            public void onShareFail(ShareFailMsg msg) {
                results.add(msg.getErrorCode());
            }
        });
        manager.share(link(), "weixin");
        // share may report its result through posted main-thread work, so the looper is idled
        // before the assertion.
        ShadowLooper.idleMainLooper();
        // Exactly one entry, CODE_NOT_INSTALLED, is expected. A success callback or a second
        // callback would change the list and fail the comparison.
        assertEquals(Arrays.asList(ShareFailMsg.CODE_NOT_INSTALLED), results);
    }

    /** Weibo shares go through the Weibo callback activity. */
    @Test
    public void weiboShareOpensTheWeiboActivity() {
        MainActivity activity = MainActivityFixture.start();
        new ShareManager(activity).share(link(), "tSina");
        ShadowLooper.idleMainLooper();
        // The Weibo activity may be started from the activity or from the application context. The
        // activity's started intents are checked first, and the application's are the fallback.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(TingApplication.getInstance()).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(SinaWBShareActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void shareUrlCarriesTheContentType() {
        ShareContent content = new ShareContent();
        content.setUrl("https://www.kidsapp.example/album?id=5");
        content.setContentType("album");
        // The expected value joins the content type with & after the existing ?id=5 query, giving
        // ...?id=5&contentType=album.
        assertEquals("https://www.kidsapp.example/album?id=5&contentType=album", ShareManager.getShareUrl(content));
    }
}
