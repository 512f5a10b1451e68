package com.ximalaya.ting.kid.fragment.subscribetrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.ximalaya.ting.kid.LoginActivity;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.fragment.ScreenFixture;
import com.ximalaya.ting.kid.network.SchemaController;
import com.miroria.pad.tingkid.R;

import org.junit.Test;

/**
 * J30 Subscriptions: the deep link asks a signed-out user to log in; a signed-in user's tabs load
 * (offline, to their error state).
 */
public class SubscribeTabFragmentTest extends ScreenFixture {
    @Test
    public void deepLinkWhileSignedOutOpensLoginInstead() {
        SchemaController.jump2(main, "itingkid://wireless/me_subscribe");
        await(() -> true);
        Intent next = shadowOf(TingApplication.getAppContext()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(main.getTopFragment() instanceof SubscribeTabFragment);
    }

    /** A signed-in user's picture-book tab loads its subscriptions; offline it shows its error. */
    @Test
    public void picBookTabOfASignedInUserShowsTheOfflineError() {
        restoreSignedInAccount(savedAccount(5_200_030L), new Child().setId(30L).setName("Kiki"));
        SchemaController.jump2(main, "itingkid://wireless/me_subscribe");
        SubscribeTabFragment tabs = awaitTop(SubscribeTabFragment.class);
        ((ViewPager) tabs.getView().findViewById(R.id.view_pager)).setCurrentItem(2);

        assertEquals(string(R.string.tips_network_abnormally),
                awaitError(child(tabs.getChildFragmentManager(), SubscribedPicBookFragment.class)));
    }
}
