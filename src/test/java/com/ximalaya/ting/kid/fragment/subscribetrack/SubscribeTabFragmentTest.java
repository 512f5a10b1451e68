package com.ximalaya.ting.kid.fragment.subscribetrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ToggleButton;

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

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import server.Data;
import server.StandInServer;

/** J30: the subscriptions tab; the servers' stand-in keeps what a signed-in user subscribes to. */
public class SubscribeTabFragmentTest extends ScreenFixture {

    @BeforeClass
    public static void startServersStandIn() throws Exception {
        StandInServer.start();
    }

    @Test
    public void deepLinkWhileSignedOutOpensLoginInstead() {
        SchemaController.jump2(main, "itingkid://wireless/me_subscribe");
        await(() -> true);
        Intent next = shadowOf(TingApplication.getAppContext()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(main.getTopFragment() instanceof SubscribeTabFragment);
    }

    /** A signed-in user subscribes to an album on its page and finds it under the subscriptions. */
    @Test
    public void albumSubscribedOnItsPageShowsUnderSubscriptions() throws Exception {
        // The stand-in's albums (its data folder) hold album 1234, whose page it serves.
        File data = Files.createTempDirectory("standin-data").toFile();
        Files.write(new File(data, "albums.json").toPath(),
                "[{\"id\":1234,\"title\":\"Moon Album\",\"cover\":\"https://cdn.example/moon.png\"}]"
                        .getBytes(StandardCharsets.UTF_8));
        System.setProperty("standin.data", data.getPath());
        StandInServer.route("/mobile/album/album/v4/queryAlbumDetail", exchange -> Data.reply(exchange, 200,
                "{\"ret\":0,\"data\":{\"isPurchased\":false,\"isSinglePurchased\":false,\"inAlbumBlackList\":false,"
                        + "\"whetherHasBulletScreen\":0,\"isSpecialStyleSemiFloatingLayer\":false,\"albumDetail\":"
                        + "{\"albumId\":1234,\"albumType\":0,\"albumUid\":7,\"title\":\"Moon Album\",\"newPayType\":0,"
                        + "\"vipType\":0,\"status\":1,\"trackCount\":3,\"isAuthorized\":true,\"isPurchased\":false}}}"));
        PrivacyService.INSTANCE.grantPrivacy();
        Account account = savedAccount(6_100_001L);
        account.getBasicInfo().accessToken = savedToken(System.currentTimeMillis());
        restoreSignedInAccount(account, new Child().setId(41L).setName("Kiki"));

        Navigator.openAlbumDefault(main, 1234L);
        AlbumContainerFragment page = awaitTop(AlbumContainerFragment.class);
        AlbumFragment[] album = new AlbumFragment[1];
        assertTrue(await(() -> (album[0] = child(page.getChildFragmentManager(), AlbumFragment.class)) != null
                && album[0].getView() != null));
        ToggleButton subscribe = album[0].getView().findViewById(R.id.tgl_subscribe);
        assertFalse(subscribe.isChecked());
        subscribe.performClick();
        assertTrue(await(() -> subscribe.isEnabled() && subscribe.isChecked()));

        SchemaController.jump2(main, "itingkid://wireless/me_subscribe");
        SubscribeTabFragment subscriptions = awaitTop(SubscribeTabFragment.class);
        assertTrue(await(() -> texts(subscriptions.getView()).contains("Moon Album")));
    }
}
