/*
 * Shows one column's items in a pull-to-refresh, load-more list and turns item clicks into
 * analytics events and album navigation. The column comes from the "arg.column" argument in
 * onCreate. onRetry, which pull-to-refresh also calls, builds a fresh ColumnLoadManager for the
 * column id and requests the first page, and load-more asks that same manager for the next one.
 * Results come back through loadCallback, which reads the isRefreshing flag to decide which
 * indicator to end and which page state to show. Each successful batch is also offered to
 * ActivityPlayStatistics when it already tracks this column.
 */
package com.ximalaya.ting.kid.fragment;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.jaltalor.platform.trace.TraceEvent;
import com.jaltalor.platform.trace.TraceEventId;
import com.jaltalor.platform.trace.TraceReporter;
import com.ximalaya.ting.kid.adapter.ColumnAdapter;
import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.domain.model.account.AgeGroup;
import com.ximalaya.ting.kid.domain.model.album.Album;
import com.ximalaya.ting.kid.domain.model.column.AlbumPackage;
import com.ximalaya.ting.kid.domain.model.column.Banner;
import com.ximalaya.ting.kid.domain.model.column.Column;
import com.ximalaya.ting.kid.domain.model.column.ColumnItem;
import com.ximalaya.ting.kid.domain.model.column.FrequentlyPlaying;
import com.ximalaya.ting.kid.listener.IScrollUp;
import com.ximalaya.ting.kid.service.play.ActivityPlayStatistics;
import com.ximalaya.ting.kid.util.ColumnLoadManager;
import com.ximalaya.ting.kid.util.LoadMoreManager;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.xrecyclerview.XRecyclerView;
import com.miroria.pad.tingkid.R;

import java.util.ArrayList;
import java.util.List;

public class ColumnFragment extends FloatingBarFragment implements
        ColumnAdapter.OnItemClickListener,
        IScrollUp {

    /**
     * A new manager is created by every refresh, and load-more calls go to whichever instance is
     * current, so one must exist before loadMore runs.
     */
    private LoadMoreManager<ColumnItem> loadMoreManager;
    protected Column column;
    protected XRecyclerView recyclerView;
    protected ColumnAdapter adapter;
    /**
     * True from refresh() until the next callback, so that callback ends the refresh indicator and
     * switches the page to content or error instead of only ending load-more.
     */
    private boolean isRefreshing = false;

    /**
     * This callback is attached only to the current manager; refresh() and onDestroyView detach it
     * from older ones so stale results are not delivered here.
     */
    private LoadMoreManager.Callback<ColumnItem> loadCallback = new LoadMoreManager.Callback<ColumnItem>() {
        @Override
        public void onSuccess(final List<ColumnItem> result) {
            postTask(new Runnable() {
                @Override
                public void run() {
                    if (isRefreshing) {
                        showContent();
                        isRefreshing = false;
                        recyclerView.refreshComplete();
                    } else {
                        recyclerView.loadMoreComplete();
                    }
                    // The result is handed to setItems as a whole; nothing here merges it with
                    // earlier batches.
                    adapter.setItems(result);
                    // Once the manager reports no more pages, the list stops offering load-more.
                    if (!loadMoreManager.isHasMore()) {
                        recyclerView.setNoMore(true);
                    }

                    recordPlayedAlbumIds(result);
                }
            });
        }

        @Override
        public void onError(final Throwable t) {
            postTask(new Runnable() {
                @Override
                public void run() {
                    // A failed refresh shows the error state for t; a failed load-more only ends
                    // the footer indicator and keeps the list.
                    if (isRefreshing) {
                        showErrorFor(t);
                        isRefreshing = false;
                        recyclerView.refreshComplete();
                    } else {
                        recyclerView.loadMoreComplete();
                    }
                }
            });
        }
    };


    private void loadMore() {
        loadMoreManager.loadMore();
    }

    /**
     * Records the batch's album ids under the column's id, but only when ActivityPlayStatistics
     * already has an entry for that id; a null list or missing column is ignored. Album and
     * AlbumPackage items contribute their id, any other item type is skipped, and an empty list is
     * still passed on.
     */
    private void recordPlayedAlbumIds(List<ColumnItem> columnItems) {
        if (columnItems == null || column == null) {
            return;
        }

        if (ActivityPlayStatistics.getInstance().findBySubjectId(String.valueOf(column.id)) == null) {
            return;
        }

        List<Long> albums = new ArrayList<>();
        for (ColumnItem item : columnItems) {
            if (item instanceof Album) {
                albums.add(((Album) item).id);
            } else if (item instanceof AlbumPackage) {
                albums.add(((AlbumPackage) item).id);
            }
        }
        ActivityPlayStatistics.getInstance().addAlbumIds(String.valueOf(column.id), albums);
    }

    /**
     * Cached so the adapter, which only exists after onViewCreated, can be given a visibility hint
     * that may arrive earlier.
     */
    protected boolean isVisibleToUser = false;

    /**
     * This page is set up as a child fragment with no title bar and no swipe.
     */
    @Override
    protected boolean isChildFragment() {
        return true;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_column;
    }

    @Override
    protected boolean isTitleBarEnabled() {
        return false;
    }

    @Override
    protected boolean isSwipeEnabled() {
        return false;
    }

    /**
     * Starts a new load cycle: it marks refreshing, detaches the callback from the previous
     * manager so its late results are dropped, then creates a manager for column.id. It does not
     * load anything itself; onRetry follows it with loadMore.
     */
    private void refresh() {
        isRefreshing = true;
        if (loadMoreManager != null) {
            loadMoreManager.setCallback(null);
        }
        long columnId = column.id;
        loadMoreManager = new ColumnLoadManager(getContentService(), columnId);
        loadMoreManager.setCallback(loadCallback);
    }

    /**
     * The third argument is true only for a column whose id is -1000.
     */
    private void openAlbum(long albumId) {
        Navigator.openAlbumPlain(this, albumId, column.id == -1000);
    }

    /**
     * refresh must run before loadMore so that the new manager receives the request.
     */
    @Override
    protected void onRetry() {
        getAccountService().getSelectedChild();
        refresh();
        loadMore();
    }

    @Override
    public Event.Page getCurPage2() {
        return getDefaultRootPage();
    }

    /**
     * Builds the analytics page from the column id and the "stage" age group in the data store,
     * and returns null without a column. Id 42 with age group 3 gives page "listen-hotword-stage"
     * and id "42-3"; id -5 gives "listen-recommend-stage" and "recommend-3"; id 0 is treated like
     * 42.
     */
    @Override
    public Event.Page getDefaultRootPage() {
        if (column == null) {
            return null;
        }
        AgeGroup ageGroup = (AgeGroup) getTingApplication().getDataStore().getObject("stage");
        Event.Page page = new Event.Page();
        page.setPage("listen-" + (column.id < 0 ? "recommend" : "hotword") + "-" + "stage");
        page.setPageId((column.id >= 0 ? column.id : "recommend") + "-" + ageGroup.id);
        return page;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            column = (Column) getArguments().getSerializable("arg.column");
        }
    }

    @Override
    public void onDestroyView() {
        // Clearing the loading listener and detaching the callback keep late list or load events
        // from reaching a destroyed view.
        recyclerView.setLoadingListener(null);
        if (loadMoreManager != null) {
            loadMoreManager.setCallback(null);
        }
        super.onDestroyView();
    }

    /**
     * Each branch sends a click event and, except for banners, a trace report titled with the
     * column name (empty without a column) before opening the album. extra holds the clicked Album
     * for albums and album packages, a FrequentlyPlaying for that row, and the zero-based banner
     * index for banners.
     */
    @Override
    public void onItemClick(View v, ColumnItem item, int type, Object extra) {
        String traceSubjectTitle = column != null ? column.name : "";
        if (type == ColumnAdapter.TYPE_ALBUM) {
            Album album = (Album) extra;
            Event.Item item1 = new Event.Item().setModule("feed").setItemId(String.valueOf(album.id)).setItem("album");
            createClickEvent(item1).setCurPosition(album.position).setRecSrc(album.recSrc).setRecTrack(album.recTrack).send();
            TraceReporter.reportWithId(TraceEventId.SUBJECT_ALBUM, traceSubjectTitle, String.valueOf(album.id), album.name);
            openAlbum(album.id);
        } else if (type == ColumnAdapter.TYPE_ALBUM_PACKAGE) {
            Album extraAlbum = (Album) extra;
            AlbumPackage viewItem = (AlbumPackage) item;
            // For a package, the analytics module is the package id instead of "feed".
            Event.Item item2 = new Event.Item()
                    .setModule(String.valueOf(viewItem.id))
                    .setItemId(String.valueOf(extraAlbum.id))
                    .setItem("album");
            createClickEvent(item2)
                    .setCurPosition(extraAlbum.position)
                    .setRecSrc(extraAlbum.recSrc)
                    .setRecTrack(extraAlbum.recTrack)
                    .send();
            TraceReporter.reportWithId(TraceEventId.SUBJECT_ALBUM, traceSubjectTitle, String.valueOf(extraAlbum.id), extraAlbum.name);
            openAlbum(extraAlbum.id);
        } else if (type == ColumnAdapter.TYPE_FREQUENTLY_PLAYING) {
            FrequentlyPlaying frequentlyPlaying = (FrequentlyPlaying) extra;
            sendClickEvent(new Event.Item().setModule("listen-often").setItem("album").setItemId(frequentlyPlaying.albumId));
            TraceReporter.reportWithId(TraceEventId.SUBJECT_ALBUM, traceSubjectTitle, String.valueOf(frequentlyPlaying.albumId), frequentlyPlaying.albumName);
            // Frequently played albums open through openAlbumDefault, so the -1000 flag used by
            // openAlbum does not apply.
            Navigator.openAlbumDefault(this, frequentlyPlaying.albumId);
        } else if (type == ColumnAdapter.TYPE_BANNER) {
            // Banner clicks are only reported here; the index is shifted by one so the first
            // banner reports position 1.
            Banner banner = (Banner) item;
            createClickEvent(new Event.Item().setModule("banner").setItem("banner"))
                    .setBannerAction(banner.action)
                    .setBannerImageUrl(banner.imageUrl)
                    .setCurPosition(((int)extra) + 1)
                    .send();
        }
    }

    /**
     * Pause and resume report the same PAGE_SUBJECT trace with the column title, through
     * reportTraceEvent and reportTraceEventCode respectively.
     */
    @Override
    public void onPauseView() {
        super.onPauseView();
        String traceSubjectTitle = column != null ? column.name : "";
        TraceReporter.reportTraceEvent(TraceEvent.PAGE_SUBJECT,
                Pair.create("title", traceSubjectTitle));
    }

    @Override
    public void onResumeView() {
        super.onResumeView();
        String traceSubjectTitle = column != null ? column.name : "";
        TraceReporter.reportTraceEventCode(TraceEvent.PAGE_SUBJECT,
                Pair.create("title", traceSubjectTitle));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = findChild(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new ColumnAdapter(activity);
        adapter.setPageTag(column != null ? column.name : "");
        // Applies any visibility hint that arrived before the view existed.
        adapter.setVisibleToUser(isVisibleToUser);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);

        // Pulling down goes through onRetry and rebuilds the manager; reaching the end loads the
        // next page from the current manager.
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                onRetry();
            }

            @Override
            public void onLoadMore() {
                ColumnFragment.this.loadMore();
            }
        });
    }

    @Override
    public void scroll2Top() {
        // Does nothing before the view is created.
        if (recyclerView != null) {
            recyclerView.scrollToTop();
        }
    }

    /**
     * Stores the hint and forwards it to the adapter when one exists; otherwise onViewCreated
     * passes it on later.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        if (adapter != null) {
            adapter.setVisibleToUser(isVisibleToUser);
        }
    }
}
