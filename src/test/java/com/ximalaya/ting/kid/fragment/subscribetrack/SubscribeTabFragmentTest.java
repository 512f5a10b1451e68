package com.ximalaya.ting.kid.fragment.subscribetrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ToggleButton;

import androidx.viewpager.widget.ViewPager;

import com.ximalaya.ting.kid.LoginActivity;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.fragment.AlbumFragment;
import com.ximalaya.ting.kid.fragment.ScreenFixture;
import com.ximalaya.ting.kid.fragment.album.AlbumContainerFragment;
import com.ximalaya.ting.kid.network.SchemaController;
import com.ximalaya.ting.kid.service.PrivacyService;
import com.ximalaya.ting.kid.util.Navigator;
import com.miroria.pad.tingkid.R;

import org.junit.BeforeClass;
import org.junit.Test;

import server.StandInServer;

/** J30: the subscriptions tab; the servers' stand-in keeps what a signed-in user subscribes to. */
public class SubscribeTabFragmentTest extends ScreenFixture {

    @BeforeClass
    public static void startServersStandIn() throws Exception {
        StandInServer.start();
    }

    @Test
    public void deepLinkWhileSignedOutOpensLoginInstead() {
        SchemaController.jump(main, "itingkid://wireless/me_subscribe");
        await(() -> true);
        Intent next = shadowOf(TingApplication.getAppContext()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(main.getTopFragment() instanceof SubscribeTabFragment);
    }

    /** A signed-in user subscribes to an album on its page and finds it under the subscriptions. */
    @Test
    public void albumSubscribedOnItsPageShowsUnderSubscriptions() throws Exception {
        PrivacyService.INSTANCE.grantPrivacy();
        Account account = signedInAccount("13800061001");
        restoreSignedInAccount(account, new Child().setId(41L).setName("Kiki"));

        ToggleButton subscribe = subscribeToggle(1002L);
        assertFalse(subscribe.isChecked());
        subscribe.performClick();
        assertTrue(await(() -> subscribe.isEnabled() && subscribe.isChecked()));

        SchemaController.jump(main, "itingkid://wireless/me_subscribe");
        SubscribeTabFragment subscriptions = awaitTop(SubscribeTabFragment.class);
        assertTrue(await(() -> texts(subscriptions.getView()).contains("月亮船晚安故事")));
        // The picture-book tab opens too (it asked for a page before making its loader).
        ((ViewPager) subscriptions.getView().findViewById(R.id.view_pager)).setCurrentItem(2);
        assertTrue(await(() -> child(subscriptions.getChildFragmentManager(), SubscribedPicBookFragment.class) != null
                && child(subscriptions.getChildFragmentManager(), SubscribedPicBookFragment.class).getView() != null));
        // It lists picture books only: the story album is not among them.
        idleOneSecond();
        assertFalse(texts(child(subscriptions.getChildFragmentManager(), SubscribedPicBookFragment.class).getView())
                .contains("月亮船晚安故事"));
    }

    /** The subscribe toggle of the album's page (an album page on top closed first), once the page shows its detail (its subscriber count). */
    private ToggleButton subscribeToggle(long albumId) {
        if (main.getTopFragment() instanceof AlbumContainerFragment) {
            // The app ignores Back for 500 ms of wall-clock time after a page opens: pressed until it leaves.
            assertTrue(await(() -> {
                if (main.getTopFragment() instanceof AlbumContainerFragment) {
                    main.onBackPressed();
                }
                return !(main.getTopFragment() instanceof AlbumContainerFragment);
            }));
        }
        Navigator.openAlbumDefault(main, albumId);
        AlbumContainerFragment page = awaitTop(AlbumContainerFragment.class);
        AlbumFragment[] album = new AlbumFragment[1];
        assertTrue(await(() -> (album[0] = child(page.getChildFragmentManager(), AlbumFragment.class)) != null
                && album[0].getView() != null && findHolding(page.getView(), "人订阅") != null));
        return album[0].getView().findViewById(R.id.tgl_subscribe);
    }

    /** A subscribed album reopens subscribed, and its toggle then unsubscribes it for good. */
    @Test
    public void subscribedAlbumReopensSubscribedAndUnsubscribes() throws Exception {
        PrivacyService.INSTANCE.grantPrivacy();
        restoreSignedInAccount(signedInAccount("13800061002"), new Child().setId(42L).setName("Momo"));
        ToggleButton subscribe = subscribeToggle(1001L);
        assertFalse(subscribe.isChecked());
        subscribe.performClick();
        assertTrue(await(() -> subscribe.isEnabled() && subscribe.isChecked()));

        ToggleButton reopened = subscribeToggle(1001L);
        assertTrue("the album reopens subscribed", await(reopened::isChecked));
        reopened.performClick();
        assertTrue(await(() -> reopened.isEnabled() && !reopened.isChecked()));
        ToggleButton again = subscribeToggle(1001L);
        idleOneSecond();
        assertFalse("the album reopens unsubscribed", again.isChecked());
    }
}
