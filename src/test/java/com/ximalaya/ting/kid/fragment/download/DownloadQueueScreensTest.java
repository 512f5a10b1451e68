package com.ximalaya.ting.kid.fragment.download;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.domain.service.DownloadTrackService;
import com.ximalaya.ting.kid.fragment.ScreenFixture;
import com.ximalaya.ting.kid.fragmentui.BaseFragment;
import com.ximalaya.ting.kid.network.SchemaController;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;

import java.util.List;

import server.StandInServer;

/** Downloads queued from the servers' stand-in's albums, by a new user (privacy consent given: its requests go out). */
public class DownloadQueueScreensTest extends ScreenFixture {

    @BeforeClass
    public static void startServersStandIn() throws Exception {
        StandInServer.start();
    }

    @Override
    @Before
    public void startMain() {
        // A device with free storage (the host's file systems report none).
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        main = startAsNewUser();
    }

    /** With a download paused in the queue (no network), an album's batch download of two rows queues both beside it. */
    @Test
    public void albumBatchDownloadBesideAPausedDownload() {
        DownloadTrackService service = TingApplication.getInstance().getServiceManager().getDownloadTrackService();
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        TingApplication.getInstance().getConfigService().setAllowDownloadData(true);
        main.downloadTrack(1002L, 100203L);
        assertTrue(await(() -> service.queryDownloadTrack(100203L).getDownloadState() == 3));
        // 我的下载 (its 下载中 tab lists the paused one), then an album's 批量下载 above it.
        SchemaController.jump(main, "itingkid://wireless/me_download");
        DownloadManageFragment manage = awaitTop(DownloadManageFragment.class);
        DownloadingFragment2 downloading = child(manage.getChildFragmentManager(), DownloadingFragment2.class);
        assertTrue(await(() -> texts(downloading.getView()).contains("晚安小河")));
        Intent intent = new Intent(main, AlbumDownloadFragment.class);
        intent.putExtra("arg.album_id", 1001L);
        AlbumDownloadFragment choose = open(intent);
        assertTrue(texts(choose.getView()).toString(), await(() -> findHolding(choose.getView(), "小熊起床了") != null
                && findHolding(choose.getView(), "小熊去河边") != null));
        tap(findHolding(choose.getView(), "小熊起床了"));
        tap(findHolding(choose.getView(), "小熊去河边"));
        tap(findHolding(choose.getView(), main.getString(R.string.download_all_count, 2)));
        assertTrue(texts(downloading.getView()).toString(),
                await(() -> texts(downloading.getView()).containsAll(List.of("晚安小河", "小熊起床了", "小熊去河边"))));
    }

    /** The standalone downloading screen's back icon, opened over 我的下载, leaves that screen only. */
    @Test
    public void standaloneDownloadingBackIconLeavesOneScreen() {
        SchemaController.jump(main, "itingkid://wireless/me_download");
        awaitTop(DownloadManageFragment.class);
        DownloadingChildFragment downloading = open(new Intent(main, DownloadingChildFragment.class));
        // The app ignores back within 500 ms of a screen's start; a user taps it later.
        await(() -> System.currentTimeMillis() - BaseFragment.lastStartTime >= 500);
        tap(downloading.getView().findViewById(R.id.app_base_btn_title_left));
        idleOneSecond();
        assertTrue(String.valueOf(main.getTopFragment()), main.getTopFragment() instanceof DownloadManageFragment);
    }
}
