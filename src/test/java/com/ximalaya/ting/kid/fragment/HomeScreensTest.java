package com.ximalaya.ting.kid.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.kid.LoginActivity;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.domain.model.column.Column;
import com.ximalaya.ting.kid.util.Navigator;

import org.junit.Test;

/** Home tabs and the list screens of the fragment package, offline and signed out (J28 J29 J38 J41). */
public class HomeScreensTest extends ScreenFixture {

    private Fragment meTab() {
        Navigator.openMainTab(main, Navigator.MainTab.Me);
        await(() -> child(main.getSupportFragmentManager(), MeFragment.class) != null
                || child(main.getSupportFragmentManager(), MeFragment2.class) != null);
        Fragment me = child(main.getSupportFragmentManager(), MeFragment.class);
        return me != null ? me : child(main.getSupportFragmentManager(), MeFragment2.class);
    }

    @Test
    public void meTabSubscriptionsAskSignedOutUserToLogIn() {
        Fragment me = meTab();
        View entry = me.getView().findViewById(me instanceof MeFragment ? R.id.grp_subscription : R.id.function_subscription);
        entry.performClick();
        await(() -> true);
        Intent next = shadowOf(TingApplication.getAppContext()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.getTopFragment() instanceof MainFragment);
    }

    @Test
    public void playHistoryWithoutRecordsShowsEmptyStateAndGoesToListen() {
        PlayHistoryFragment history = open(new Intent(main, PlayHistoryFragment.class));
        assertTrue(await(() -> history.getView().findViewById(R.id.empty_view).getVisibility() == View.VISIBLE));
        history.getView().findViewById(R.id.btn_action).performClick();
        awaitTop(MainFragment.class);
    }

    @Test
    public void listenTabShowsErrorWhenChannelsCannotLoad() {
        Navigator.openMainTab(main, Navigator.MainTab.Listen);
        await(() -> child(main.getSupportFragmentManager(), RecommendBFragment.class) != null);
        assertNotNull(awaitError(child(main.getSupportFragmentManager(), RecommendBFragment.class)));
    }

    @Test
    public void vipChannelPageShowsLoadFailure() {
        Navigator.openChannel(main, "vip_limitless");
        awaitTop(VipLimitlessFragment.class);
        assertEquals(string(R.string.tips_common_error), awaitError(main.getTopFragment()));
    }
}
