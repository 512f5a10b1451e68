package com.ximalaya.ting.kid.share;

import static org.junit.Assert.assertEquals;

import com.ximalaya.ting.android.shareservice.ShareContent;
import com.ximalaya.ting.kid.ShadowMMKV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J118: the shared link carries the content type, after an existing query. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
public class ShareManagerTest {

    @Test
    public void shareUrlCarriesTheContentType() {
        ShareContent content = new ShareContent();
        content.setUrl("https://www.kidsapp.example/album?id=5");
        content.setContentType("album");
        assertEquals("https://www.kidsapp.example/album?id=5&contentType=album", ShareManager.getShareUrl(content));
    }
}
