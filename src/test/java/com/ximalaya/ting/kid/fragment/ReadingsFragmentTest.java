package com.ximalaya.ting.kid.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.kid.domain.model.album.AlbumDetail;
import com.ximalaya.ting.kid.fragment.album.AlbumContainerFragment;

import org.junit.Test;

/**
 * J86 Follow-track readings list: hosted (its tab is not in this tree) as a child of the real
 * album page, whose detail a local server serves. The readings come through the content service,
 * which keeps the start's web client (the local server's setting does not reach it), so the
 * page shows the offline error.
 */
public class ReadingsFragmentTest extends ScreenFixture {

    private static final String ALBUM = "{\"albumId\":1234,\"albumType\":0,\"albumUid\":7,\"title\":\"Moon Album\","
            + "\"newPayType\":0,\"vipType\":0,\"status\":1,\"trackCount\":3,\"isAuthorized\":true,\"isPurchased\":false}";

    @Test
    public void readingsOfAnAlbumShowTheOfflineError() throws Exception {
        AlbumContainerFragment page = openServedAlbum(ALBUM);
        AlbumFragment[] album = new AlbumFragment[1];
        assertTrue(await(() -> (album[0] = child(page.getChildFragmentManager(), AlbumFragment.class)) != null
                && album[0].getView() != null));

        ReadingsFragment readings = new ReadingsFragment();
        Bundle args = new Bundle();
        args.putSerializable("ARG.album_detail", (AlbumDetail) AlbumDetail.createBuilder().setId(1234L).build());
        readings.setArguments(args);
        album[0].getChildFragmentManager().beginTransaction().add(R.id.app_base_grp_content, readings).commitNow();

        View error = readings.getView().findViewById(R.id.app_base_grp_error);
        assertTrue(await(() -> error.getVisibility() == View.VISIBLE));
        assertEquals(string(R.string.tips_network_abnormally),
                ((TextView) readings.getView().findViewById(R.id.txt_error)).getText().toString());
    }
}
