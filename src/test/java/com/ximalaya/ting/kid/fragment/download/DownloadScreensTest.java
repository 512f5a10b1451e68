/*
 * Opens download screens with nothing downloaded. Opened by its link, the manager must show the
 * titles of its three tabs. Given an album it cannot load, the album download chooser must end on
 * an error.
 */
package com.ximalaya.ting.kid.fragment.download;

import static org.junit.Assert.assertTrue;

import android.content.Intent;


import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.kid.fragment.record.ReadingFixture;
import com.ximalaya.ting.kid.fragmentui.BaseFragment;
import com.ximalaya.ting.kid.network.SchemaController;

import org.junit.Test;

import java.util.List;

/** Download manager, and choosing tracks to download, with nothing downloaded yet. */
public class DownloadScreensTest extends ReadingFixture {

    @Test
    public void downloadDeepLinkShowsTheThreeTabs() { // J87
        SchemaController.jump(main, "itingkid://wireless/me_download");
        BaseFragment manage = settle();
        // String.valueOf(manage) names the screen that showed instead, when the check fails.
        assertTrue(String.valueOf(manage), manage instanceof DownloadManageFragment);
        List<String> texts = texts(manage.getView());
        assertTrue(texts.toString(), texts.contains(main.getString(R.string.download_album)));
        assertTrue(texts.contains(main.getString(R.string.download_track)));
        assertTrue(texts.contains(main.getString(R.string.download_downloading)));
    }

    @Test
    public void albumDownloadShowsNetworkErrorWhenTheAlbumCannotLoad() { // J88
        Intent intent = new Intent(main, AlbumDownloadFragment.class);
        // An album id this setup has no data for, so loading fails and the chooser must show its
        // error.
        intent.putExtra("arg.album_id", 9L);
        main.startFragment(intent);
        BaseFragment choose = settle();
        assertTrue(String.valueOf(choose), choose instanceof AlbumDownloadFragment);
        assertTrue(waitForError(choose));
    }

}
