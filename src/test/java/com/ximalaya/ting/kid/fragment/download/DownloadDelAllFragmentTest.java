/*
 * Seeds two finished downloads, one track in each of two albums, then checks that the download
 * screens delete them. Setup saves each track with a real 2048-byte file under the app's files
 * directory, saves the two albums by name, and builds a download service from that database. Store
 * and service work on the app's database looper, so every check polls with await instead of
 * reading at once. Each test opens one screen, either by link or by intent, taps a delete control,
 * and checks both the screen's texts and the service's track count: 2 before, 1 after one row
 * goes, 0 after deleting all.
 */
package com.ximalaya.ting.kid.fragment.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.data.download.DownloadDbManager;
import com.ximalaya.ting.kid.domain.model.track.DownloadAlbum;
import com.ximalaya.ting.kid.domain.model.track.DownloadTrack;
import com.ximalaya.ting.kid.domain.service.DownloadTrackService;
import com.ximalaya.ting.kid.fragment.ScreenFixture;
import com.ximalaya.ting.kid.network.SchemaController;
import com.ximalaya.ting.kid.service.download.callback.DownloadTrackServiceImpl;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * J89 Batch delete downloads: a returning user's two downloaded tracks (two albums), kept in the
 * app's download database and loaded by the download service as at the next start.
 */
public class DownloadDelAllFragmentTest extends ScreenFixture {

    /**
     * Two album ids, so each track lands in its own album and a screen limited to one album can be
     * told apart from one listing all.
     */
    private static final long ALBUM_A = 501;
    private static final long ALBUM_B = 502;

    /**
     * Set in haveDownloads; tests compare its query results against the two seeded tracks.
     */
    private DownloadTrackService service;

    @Before
    public void haveDownloads() throws Exception {
        TingApplication app = TingApplication.getInstance();
        // The list is typed as DownloadTask, and the DownloadTrack returned by downloaded is added
        // to it directly.
        List<com.ximalaya.download.android.DownloadTask> tracks = new ArrayList<>();
        tracks.add(downloaded(app, 9001, ALBUM_A, "Track A"));
        tracks.add(downloaded(app, 9002, ALBUM_B, "Track B"));
        DownloadDbManager store = new DownloadDbManager(app, TingApplication.getDbLooper());
        store.saveTracks(tracks);
        // Album rows need these names: managerTab waits for "Album A" before returning the album
        // tab.
        store.saveAlbum(new DownloadAlbum.Builder().setAlbumId(ALBUM_A).setName("Album A").build());
        store.saveAlbum(new DownloadAlbum.Builder().setAlbumId(ALBUM_B).setName("Album B").build());
        assertTrue(await(() -> store.getAllTracks().size() == 2));
        // The next start's download service reads what the store holds.
        new DownloadTrackServiceImpl(app, null, TingApplication.getDbLooper());
        service = app.getServiceManager().getDownloadTrackService();
        // Each test starts from exactly two loaded tracks; without this wait, counts checked later
        // could start from zero.
        assertTrue(await(() -> service.queryTracks(17).size() == 2));
    }

    /**
     * File, content length and downloaded size all match at 2048 bytes, and the file really
     * exists, so a delete can be checked on disk.
     */
    private static DownloadTrack downloaded(TingApplication app, long id, long albumId, String title) throws Exception {
        File file = new File(app.getFilesDir(), "dl/" + id + ".mp3");
        // The result is ignored; mkdirs returns false once the directory exists from the first
        // track, which is harmless.
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), new byte[2048]);
        DownloadTrack track = new DownloadTrack();
        track.setTrackId(id);
        track.setAlbumId(albumId);
        track.setTitle(title);
        track.setDuration(60);
        track.setContentLength(2048);
        track.setDownloadedSize(2048);
        track.setSavedFileToSdcardPath(file.getPath());
        track.setDownloadState(2);
        return track;
    }

    /** The download manager opened by its link, and its tab of this type once it shows the text. */
    private <T extends androidx.fragment.app.Fragment> T managerTab(Class<T> tab, String shows) {
        // The link opens a new manager each call, so a second call stacks one over whatever screen
        // is on top.
        SchemaController.jump(main, "itingkid://wireless/me_download");
        DownloadManageFragment manage = awaitTop(DownloadManageFragment.class);
        T page = child(manage.getChildFragmentManager(), tab);
        // The child tab fills its list after loading, so the caller's text is awaited before the
        // page is handed back.
        assertTrue(await(() -> texts(page.getView()).contains(shows)));
        return page;
    }

    @Test
    public void selectAllThenDeleteRemovesEveryDownloadedTrack() {
        DownloadTrackFragment downloaded = managerTab(DownloadTrackFragment.class, "Track A");
        downloaded.getView().findViewById(R.id.tv_download_del_all).performClick();

        DownloadDelAllFragment delete = awaitTop(DownloadDelAllFragment.class);
        View screen = delete.getView();
        assertTrue(texts(screen).toString(), await(() -> texts(screen).containsAll(List.of("Track A", "Track B"))));
        screen.findViewById(R.id.btn_select_all).performClick();
        // The count string formatted with 2 shows both rows are selected before delete.
        assertTrue(texts(screen).contains(main.getString(R.string.del_all_count, 2)));
        screen.findViewById(R.id.btn_delete).performClick();

        // The service empties first; the row, the disabled button with nothing left to select, and
        // the removed file are checked after it.
        assertTrue(await(() -> service.queryTracks(17).isEmpty()));
        assertFalse(texts(screen).contains("Track A"));
        assertFalse(screen.findViewById(R.id.btn_delete).isEnabled());
        assertFalse(new File(TingApplication.getInstance().getFilesDir(), "dl/9001.mp3").exists());
    }

    /** The row's delete button in the album's page (an XRecyclerView, its header row 0). */
    @Test
    public void albumPageDeleteButtonRemovesTheTrack() {
        Intent intent = new Intent(main, AlbumDetailFragment.class);
        intent.putExtra("arg.download_albumid", ALBUM_A);
        AlbumDetailFragment album = open(intent);
        assertTrue(await(() -> texts(album.getView()).contains("Track A")));
        // findViewById returns the first row's button; album A holds only Track A, so the count
        // falls from 2 to 1.
        album.getView().findViewById(R.id.img_del).performClick();
        assertTrue(await(() -> service.queryTracks(17).size() == 1));
        assertFalse(texts(album.getView()).contains("Track A"));
    }

    /** J87: the manager opened again by its link over an album's page; its album list drops a deleted album. */
    @Test
    public void managerOpenedAgainRemovesTheDeletedAlbumRow() {
        DownloadAlbumFragment firstAlbums = managerTab(DownloadAlbumFragment.class, "Album A");
        allowClicks();
        // Opening album A's page puts the album screen under the manager that the next call opens.
        tap(findHolding(firstAlbums.getView(), "Album A"));
        awaitTop(AlbumDetailFragment.class);
        DownloadAlbumFragment albums = managerTab(DownloadAlbumFragment.class, "Album A");
        allowClicks();
        // The first row's album (a stale row would show at the top however the list lays out).
        String top = ((TextView) albums.getView().findViewById(R.id.txt_name)).getText().toString();
        albums.getView().findViewById(R.id.img_del).performClick();
        assertTrue(texts(albums.getView()).toString(), await(() -> !texts(albums.getView()).contains(top)));
    }

    @Test
    public void albumBatchDeleteListsOnlyThatAlbum() {
        Intent intent = new Intent(main, DownloadDelAllFragment.class);
        // Limited to album B, the screen must list Track B and never Track A.
        intent.putExtra("arg.album_id", ALBUM_B);
        DownloadDelAllFragment delete = open(intent);
        assertTrue(await(() -> texts(delete.getView()).contains("Track B")));
        assertFalse(texts(delete.getView()).contains("Track A"));
    }
}
