/*
 * Exercises the home tabs and list screens for a signed-out user with no network. Tests reach
 * screens through Navigator, tab clicks or fragment intents on the fixture's main activity, then
 * wait for a fragment, an error text or a started activity. They check the Me tab badge, the login
 * prompt from subscriptions, the empty play history, and load failures on the Listen tab and the
 * VIP channel.
 */
package com.ximalaya.ting.kid.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.kid.LoginActivity;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.badge.BadgeManager;
import com.ximalaya.ting.kid.badge.widget.BadgeFrameLayout;
import com.ximalaya.ting.kid.domain.model.column.Column;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.widget.HomeTabLayout;

import org.junit.Test;

/** Home tabs and the list screens of the fragment package, offline and signed out (J28 J29 J38 J41). */
public class HomeScreensTest extends ScreenFixture {

    /**
     * The Me tab can be either MeFragment or MeFragment2, so this waits for whichever appears and
     * returns it.
     */
    private Fragment meTab() {
        Navigator.openMainTab(main, Navigator.MainTab.Me);
        await(() -> child(main.getSupportFragmentManager(), MeFragment.class) != null
                || child(main.getSupportFragmentManager(), MeFragment2.class) != null);
        Fragment me = child(main.getSupportFragmentManager(), MeFragment.class);
        return me != null ? me : child(main.getSupportFragmentManager(), MeFragment2.class);
    }

    /** J37: the landscape Me tab carries the Me tab's red dot (badge group_tab3), which a punch badge lights. */
    @Test
    public void landscapeMeTabShowsItsRedDot() throws Exception {
        HomeTabLayout tabs = awaitTop(MainFragment.class).getView().findViewById(R.id.home_tab_layout);
        ViewGroup me = null;
        for (HomeTabLayout.Tab tab : tabs.getTabs()) {
            // Tab tag 3 marks the Me tab; its view is found by the tab's position among the
            // layout's children.
            if (Integer.valueOf(3).equals(tab.getTag())) {
                me = (ViewGroup) tabs.getChildAt(tab.getPosition());
            }
        }
        BadgeFrameLayout badge = null;
        // If several children are BadgeFrameLayouts, the last one found is kept.
        for (int i = 0; i < me.getChildCount(); i++) {
            if (me.getChildAt(i) instanceof BadgeFrameLayout) {
                badge = (BadgeFrameLayout) me.getChildAt(i);
            }
        }
        assertNotNull("the Me tab holds its badge", badge);
        // badgeCount is a private field, so it is read through reflection after the flag is set.
        java.lang.reflect.Field count = BadgeFrameLayout.class.getDeclaredField("badgeCount");
        count.setAccessible(true);
        // Lighting the punch badge flag "item_punch_300" is expected to raise the Me tab's badge
        // count to 1.
        BadgeManager.INSTANCE.setBadgeFlag("item_punch_300", true);
        assertEquals(1, count.getInt(badge));
    }

    @Test
    public void meTabSubscriptionsAskSignedOutUserToLogIn() {
        Fragment me = meTab();
        // The two Me fragment variants use different view ids for the subscriptions entry.
        View entry = me.getView().findViewById(me instanceof MeFragment ? R.id.grp_subscription : R.id.function_subscription);
        entry.performClick();
        await(() -> true);
        // The login screen is started from the application context, so the started activity is
        // read from the app's shadow.
        Intent next = shadowOf(TingApplication.getAppContext()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The home page stays on top; a signed-out user is sent to log in instead of to
        // subscriptions.
        assertTrue(main.getTopFragment() instanceof MainFragment);
    }

    @Test
    public void playHistoryWithoutRecordsShowsEmptyStateAndGoesToListen() {
        PlayHistoryFragment history = open(new Intent(main, PlayHistoryFragment.class));
        // With no play records the empty view becomes visible, and its action button leads back to
        // the home page.
        assertTrue(await(() -> history.getView().findViewById(R.id.empty_view).getVisibility() == View.VISIBLE));
        history.getView().findViewById(R.id.btn_action).performClick();
        awaitTop(MainFragment.class);
    }

    @Test
    public void listenTabShowsErrorWhenChannelsCannotLoad() {
        Navigator.openMainTab(main, Navigator.MainTab.Listen);
        await(() -> child(main.getSupportFragmentManager(), RecommendBFragment.class) != null);
        // The Listen tab's recommend fragment is found first, then the error it shows once
        // channels fail to load.
        assertNotNull(awaitError(child(main.getSupportFragmentManager(), RecommendBFragment.class)));
    }

    @Test
    public void vipChannelPageShowsLoadFailure() {
        // Opens the channel by its key "vip_limitless", which should put a VipLimitlessFragment on
        // top.
        Navigator.openChannel(main, "vip_limitless");
        awaitTop(VipLimitlessFragment.class);
        assertEquals(string(R.string.tips_common_error), awaitError(main.getTopFragment()));
    }
}
