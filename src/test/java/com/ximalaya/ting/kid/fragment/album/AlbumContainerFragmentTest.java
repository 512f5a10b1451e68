package com.ximalaya.ting.kid.fragment.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.kid.fragment.ScreenFixture;
import com.ximalaya.ting.kid.util.Navigator;

import org.junit.Test;

/** J44 Album detail: the album page as the app opens it, with the server out of reach. */
public class AlbumContainerFragmentTest extends ScreenFixture {

    @Test
    public void albumOpenedOfflineShowsTheNetworkErrorAndNoChildPage() {
        Navigator.openAlbumDefault(main, 1234L);
        AlbumContainerFragment page = awaitTop(AlbumContainerFragment.class);
        assertEquals(string(R.string.tips_network_abnormally), awaitError(page));
        assertTrue(page.getChildFragmentManager().getFragments().isEmpty());
    }
}
