package com.ximalaya.ting.kid.fragment.subject;

import static org.junit.Assert.assertEquals;

import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.domain.model.account.AgeGroup;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.fragment.ScreenFixture;
import com.ximalaya.ting.kid.util.Navigator;

import org.junit.Test;

/** J50 Recommended albums list: opened as the app opens it, for a child with an age group, offline. */
public class RecommendListFragmentTest extends ScreenFixture {

    @Test
    public void offlineFirstLoadShowsNetworkError() {
        // A returning user's child, whose age group was picked on an earlier start.
        TingApplication.getInstance().getServiceManager().getAccountService()
                .addDefaultChild(new Child().setAgeGroup(new AgeGroup(AgeGroup.NEW_ID_4_6, 3L, "4-6")));
        Navigator.openRecommendList(main);
        RecommendListFragment list = awaitTop(RecommendListFragment.class);
        assertEquals(string(R.string.tips_network_abnormally), awaitError(list));
    }
}
