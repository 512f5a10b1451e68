/*
 * Shows the user's purchased albums and PEP books in one pull-to-refresh list, with a balance and
 * a recharge popup above it. onViewCreated builds the delegate adapter and recycler. onRetry, also
 * run on pull-to-refresh, starts three independent loads: albums through PaidAlbumViewModel, the
 * balance through the shared XiPointViewModel, and PEP books through PepLearnManager. The album
 * and book callbacks each set a flag and post tryRenderContent, which rebuilds the list, albums
 * first, only once both flags are set; the balance updates its TextView on its own.
 */
package com.ximalaya.ting.kid.fragment.paid;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jaltalor.platform.trace.TraceEvent;
import com.jaltalor.platform.trace.TraceReporter;
import com.velvalix.frame.diandu.PRViewManager;
import com.ximalaya.ting.kid.adapter.PaidAlbumAdapter;
import com.ximalaya.ting.kid.adapter.PaidPepAdapter;
import com.ximalaya.ting.kid.adapter.delegate.DelegateAdapterManager;
import com.ximalaya.ting.kid.adapter.delegate.DelegateRecyclerAdapter;
import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.domain.model.paid.PaidAlbum;
import com.ximalaya.ting.kid.fragment.AlbumFragment;
import com.ximalaya.ting.kid.fragment.SlideTitleFragment;
import com.ximalaya.ting.kid.network.SchemaLoginTarget;
import com.ximalaya.ting.kid.payment.xipoint.XiPointViewModel;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.viewmodel.album.PaidAlbumViewModel;
import com.ximalaya.ting.kid.viewmodel.common.LiveDataObserver;
import com.ximalaya.ting.kid.viewmodel.common.ResultObserver;
import com.ximalaya.ting.kid.widget.GridSpacingDecoration2;
import com.ximalaya.ting.kid.widget.ListBottomSpaceDivider;
import com.ximalaya.ting.kid.widget.popup.RechargePopupWindow;
import com.ximalaya.ting.kid.xrecyclerview.XRecyclerView;
import com.miroria.pad.tingkid.R;
import com.galnevex.peplearn.PepLearnManager;
import com.galnevex.peplearn.bean.PepBook;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的-我的购买-专辑 页面
 */
public class PaidAlbumFragment extends SlideTitleFragment implements SchemaLoginTarget {
    @BindView(R.id.recycler_view)
    XRecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    LinearLayout mEmptyView;
    @BindView(R.id.tv_go_home)
    TextView mTvAdd;
    @BindView(R.id.tv_account_balance)
    TextView mTvAccountBalance;
    private DelegateAdapterManager adapterManager;

    /**
     * Set when the album load finishes, whether it succeeds or fails; pull-to-refresh resets it.
     */
    private boolean albumsLoaded;
    /**
     * Set on both success and error of the PEP fetch, so it marks that fetch as finished;
     * tryRenderContent waits for it together with albumsLoaded.
     */
    private boolean pepLoadFailed;
    private PaidAlbumViewModel albumViewModel;
    /**
     * Both lists are created in onViewCreated and refilled in place by the load callbacks; the
     * adapters receive these lists on each render.
     */
    private List<PepBook> pepBooks;
    private List<PaidAlbum> albums;

    private XiPointViewModel balanceManager;
    /**
     * Shows the network error on failure. On success it writes the balance through String.valueOf,
     * which uses BigDecimal.toString, so 12.50 keeps its scale and shows as "12.50".
     */
    private ResultObserver<BigDecimal> balanceObserver = new ResultObserver<>(new ResultObserver.Callback2<BigDecimal>() {
        @Override
        public void onError(Throwable e) {
            showNetworkError();
        }

        @Override
        public void onSuccess(BigDecimal balance) {
            mTvAccountBalance.setText(String.valueOf(balance));
        }
    });

    private PaidAlbumAdapter albumAdapter;
    private PaidPepAdapter pepAdapter;

    private RechargePopupWindow rechargePopup;

    /**
     * Posts the render through postTask instead of running it directly inside a load callback.
     */
    private void refreshContent() {
        postTask(this::tryRenderContent);
    }

    @Override
    protected boolean shouldShowLoading() {
        return true;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_paid_album;
    }

    @Override
    protected int getTitleRes() {
        return R.string.paid_album;
    }

    /**
     * Returns without binding if the fragment is detached. The adapter and its click listener are
     * created once and reused; each call hands it the new list and adds it to adapterManager,
     * which tryRenderContent clears first.
     */
    private void bindAlbums(List<PaidAlbum> albums) {
        Context context = getContext();
        if (context == null) return;

        if (albumAdapter == null) {
            albumAdapter = new PaidAlbumAdapter(context);
            albumAdapter.setOnItemClickListener(this::onAlbumClick);
        }
        albumAdapter.setAlbums(albums);
        adapterManager.addDelegate(albumAdapter);
    }

    /**
     * Follows the same pattern as bindAlbums for PEP books and also notifies the recycler's
     * adapter when one is set.
     */
    private void bindPepBooks(List<PepBook> pepBooks) {
        Context context = getContext();
        if (context == null) return;

        if (pepAdapter == null) {
            pepAdapter = new PaidPepAdapter(context);
            pepAdapter.setOnItemClickListener(this::onPepBookClick);
        }
        pepAdapter.setBooks(pepBooks);
        adapterManager.addDelegate(pepAdapter);
        if (mRecyclerView.getAdapter() != null) {
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Requests full audio focus on the music stream, with no listener, before a PEP book opens. It
     * skips silently when the fragment is detached or the service is unavailable.
     */
    private void requestAudioFocus() {
        if (getContext() == null) return;
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) return;
        audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * In landscape, adds two-column spacing to match createLayoutManager's two-span grid; in
     * portrait, adds bottom space of floating_bar_height below the list.
     */
    private RecyclerView.ItemDecoration createItemDecoration() {
        if (isLandscape()) {
            return new GridSpacingDecoration2(2,
                    getDimensionPixels(R.dimen.grid_space_width),
                    true);
        } else {
            return new ListBottomSpaceDivider(getContext(),
                    getResources().getDimensionPixelOffset(R.dimen.floating_bar_height));
        }
    }

    private RecyclerView.LayoutManager createLayoutManager() {
        if (isLandscape()) {
            return new GridLayoutManager(activity, 2);
        } else {
            return new LinearLayoutManager(activity);
        }
    }

    /**
     * Does nothing until onViewCreated has set the adapter. It renders only when both loads have
     * finished: if albums arrive first, that posted call changes nothing, and the later PEP
     * callback's call does the render. Clearing adapterManager before binding keeps a refresh from
     * adding the delegates twice.
     */
    private void tryRenderContent() {
        if (mRecyclerView.getAdapter() == null) return;

        if (albumsLoaded && pepLoadFailed) {
            mRecyclerView.refreshComplete();
            adapterManager.clear();

            bindAlbums(albums);
            bindPepBooks(pepBooks);

            mRecyclerView.getAdapter().notifyDataSetChanged();
            showContent();
        }
    }

    /**
     * Example-class albums open their own page; all others open the album page with
     * FROM_OUT_OF_TRACK.
     */
    private void onAlbumClick(PaidAlbum album) {
        sendClickEvent(new Event.Item().setItem("album").setItemId(album.getAlbumId()));
        if (album.isExampleClass()) {
            Navigator.openExampleAlbum(this, album.getAlbumId());
        } else {
            Navigator.openAlbumFrom(this, album.getAlbumId(), AlbumFragment.FROM_OUT_OF_TRACK);
        }
    }

    private void onPepBookClick(PepBook book) {
        sendClickEvent(new Event.Item().setItem("PEP").setItemId(book.book_id));
        requestAudioFocus();
        PRViewManager.getInstance().openBook(activity, book, false);
    }

    /**
     * The observer is attached only on the first call and is tied to this fragment's lifecycle;
     * every call forces a refresh of the shared balance.
     */
    private void loadBalance() {
        if (balanceManager == null) {
            balanceManager = XiPointViewModel.getInstance();
            balanceManager.getXiPointLiveData().observe(this, balanceObserver);
        }
        balanceManager.forceRefreshXiPoint();
    }

    /**
     * Uses an empty uid when no account is signed in. On success the books replace the contents of
     * pepBooks in place; on error the previous list is kept. Both paths mark the fetch finished
     * and post a render.
     */
    private void loadPepBooks() {
        Account account = getAccountService().getCurrentAccount();
        String uid = account == null ? "" : String.valueOf(account.getId());
        PepLearnManager.getInstance().fetchBooks(uid, new PepLearnManager.FetchCallback<java.util.List<PepBook>>() {
            @Override
            public void onSuccess(java.util.List<PepBook> books) {
                pepBooks.clear();
                pepBooks.addAll(books);
                pepLoadFailed = true;
                refreshContent();
            }

            @Override
            public void onError(int errorCode, String msg) {
                pepLoadFailed = true;
                refreshContent();
            }
        });
    }

    /**
     * Creates the view model and registers its observer only once; each call then runs startLoad
     * and refresh. A failed load still sets albumsLoaded, so the page can render the albums it
     * already holds.
     */
    private void loadAlbums() {
        if (albumViewModel == null) {
            albumViewModel = ViewModelProviders.of(this).get(PaidAlbumViewModel.class);
            albumViewModel.getPaidAlbums().observe(this, new LiveDataObserver<>(new LiveDataObserver.OnDataChangeListener<List<PaidAlbum>>() {
                @Override
                public void onDataChange(List<PaidAlbum> data) {
                    albumsLoaded = true;
                    albums.clear();
                    albums.addAll(data);
                    refreshContent();
                }

                @Override
                public void onError(Throwable throwable) {
                    albumsLoaded = true;
                    refreshContent();
                }
            }));
        }
        albumViewModel.startLoad();
        albumViewModel.refresh();
    }

    /**
     * Starts all three loads, each of which completes independently.
     */
    @Override
    protected void onRetry() {
        loadAlbums();
        loadBalance();
        loadPepBooks();
    }

    @Override
    public Event.Page getCurPage2() {
        return new Event.Page().setPage("me-bought-list");
    }

    @OnClick(R.id.tv_go_home)
    public void goHome() {
        sendClickEvent(new Event.Item().setItem("go-to-listen"));
        Navigator.openMainTab(activity, Navigator.MainTab.Listen);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (rechargePopup != null) {
            rechargePopup.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        TraceReporter.reportTraceEvent(TraceEvent.MY_PAID);
    }

    @OnClick(R.id.tv_recharge)
    public void onRecharge() {
        sendClickEvent(new Event.Item().setModule("top_bar").setItem("recharge"));
        if (rechargePopup == null) {
            rechargePopup = new RechargePopupWindow(activity, getServiceProvider());
        }
        rechargePopup.showAtBottom();
    }

    @Override
    public void onResume() {
        super.onResume();
        TraceReporter.reportTraceEventCode(TraceEvent.MY_PAID);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        albums = new ArrayList<>();
        pepBooks = new ArrayList<>();
        adapterManager = new DelegateAdapterManager();
        adapterManager.setSpanCount(1);
        DelegateRecyclerAdapter adapter = new DelegateRecyclerAdapter(adapterManager);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(createLayoutManager());
        mRecyclerView.setEmptyView(mEmptyView);
        mRecyclerView.setLoadingMoreEnabled(true);
        mRecyclerView.addItemDecoration(createItemDecoration());
        // Pull-to-refresh clears both flags, so the old list stays until both reloads finish.
        // Load-more has nothing to fetch and only marks the end.
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                albumsLoaded = false;
                pepLoadFailed = false;
                onRetry();
            }

            @Override
            public void onLoadMore() {
                mRecyclerView.setNoMore(true);
            }
        });
    }

    @Override
    public int getPlayerGravity() {
        return 1;
    }
}
