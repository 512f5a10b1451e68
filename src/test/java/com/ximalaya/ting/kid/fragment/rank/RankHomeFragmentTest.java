package com.ximalaya.ting.kid.fragment.rank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.kid.fragment.ScreenFixture;
import com.ximalaya.ting.kid.network.SchemaController;

import org.junit.Test;

/** J45: the rank home opened by its deep link shows the network error when ranks cannot load. */
public class RankHomeFragmentTest extends ScreenFixture {

    @Test
    public void deepLinkOpensRankHomeWithNetworkError() {
        SchemaController.jump(main, "itingkid://wireless/rank_list");
        awaitTop(RankHomeFragment.class);
        assertEquals(string(R.string.tips_network_abnormally), awaitError(main.getTopFragment()));
    }
}
