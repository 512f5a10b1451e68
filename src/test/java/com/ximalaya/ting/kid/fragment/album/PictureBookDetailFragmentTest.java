package com.ximalaya.ting.kid.fragment.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.fragment.ScreenFixture;
import com.ximalaya.ting.kid.fragment.picbookcollect.PictureBookPlayingFragment;
import com.ximalaya.ting.kid.playing.PlayingRequest;
import com.ximalaya.ting.kid.playing.PlayingRequestDispatcher;

import org.junit.Test;

/**
 * J69 Picture-book detail, as the picture-book player opens it (its detail button loads the book's
 * detail into a PictureBookDetailFragment).
 */
public class PictureBookDetailFragmentTest extends ScreenFixture {

    /**
     * J69: the server does not answer (the device reports a network), so the book's detail
     * cannot load and the detail panel shows the general error.
     */
    @Test
    public void detailButtonWithoutServerShowsError() {
        assertTrue(await(() -> PlayingRequestDispatcher.INSTANCE.getPlayerHandle() != null));
        PlayingRequestDispatcher.INSTANCE.dispatchRequest(main, new PlayingRequest(new ResId(1, 301, 300)));
        PictureBookPlayingFragment player = awaitTop(PictureBookPlayingFragment.class);

        player.getView().findViewById(com.ximalaya.ting.kid.picturebook.R.id.btnDetail).performClick();
        PictureBookDetailFragment[] detail = new PictureBookDetailFragment[1];
        assertTrue(await(() -> (detail[0] = child(player.getChildFragmentManager(), PictureBookDetailFragment.class)) != null));

        assertEquals(string(R.string.tips_common_error), awaitError(detail[0]));
    }
}
