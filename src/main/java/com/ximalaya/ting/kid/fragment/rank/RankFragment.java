/*
 * Shows one ranking: the first album sits in a header with its cover and title, and the rest fill
 * a paged single-column list that gains a footer once no pages remain. The Rank comes from the
 * fragment arguments. onRetry calls loadAlbums, which creates a RankAlbumListViewModel once and
 * observes its LiveData, and each update rebuilds the delegate adapters from scratch. Taps on the
 * header or the list open an album unless it is out of stock, and the title-bar share button
 * builds a share popup on first use.
 */
package com.ximalaya.ting.kid.fragment.rank;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;

import butterknife.BindView;

import com.ximalaya.ting.android.shareservice.ShareContent;
import com.ximalaya.ting.kid.adapter.delegate.DelegateAdapterManager;
import com.ximalaya.ting.kid.adapter.delegate.DelegateRecyclerAdapter;
import com.ximalaya.ting.kid.adapter.rank.RankFootAdapter;
import com.ximalaya.ting.kid.adapter.rank.TotalRankAlbumAdapter;
import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader;
import com.ximalaya.ting.kid.domain.model.rank.Rank;
import com.ximalaya.ting.kid.domain.model.rank.RankAlbum;
import com.ximalaya.ting.kid.fragment.SlideTitleFragment;
import com.ximalaya.ting.kid.util.BitmapUtils;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.util.ShareUtils;
import com.ximalaya.ting.kid.viewmodel.album.RankAlbumListViewModel;
import com.ximalaya.ting.kid.viewmodel.common.LiveDataObserver;
import com.ximalaya.ting.kid.widget.AlbumTagImageView;
import com.ximalaya.ting.kid.widget.DividerGridItemDecoration;
import com.ximalaya.ting.kid.widget.popup.SharePopupWindow;
import com.ximalaya.ting.kid.xrecyclerview.XRecyclerView;
import com.miroria.pad.tingkid.R;

import java.util.List;

public class RankFragment extends SlideTitleFragment {

    @BindView(R.id.recycler_view)
    XRecyclerView mRecyclerView;

    @BindView(R.id.img_cover)
    AlbumTagImageView imgCover;

    @BindView(R.id.tv_album)
    TextView tvAlbum;

    @BindView(R.id.tv_rank_update_time)
    TextView tvUpdateTime;

    @BindView(R.id.ll_album)
    LinearLayout llAlbum;

    /**
     * Read from the arg.rank argument in onCreate; most methods use it without a null check and
     * assume it is set.
     */
    private Rank rank;

    /**
     * Taken off the front of the first non-empty list and kept for the fragment's life, so later
     * updates never replace the header.
     */
    private RankAlbum topAlbum;

    private DelegateAdapterManager adapterManager;
    private RankAlbumListViewModel albumViewModel;

    private TotalRankAlbumAdapter.OnAlbumClickListener albumClickListener = new TotalRankAlbumAdapter.OnAlbumClickListener() {

        @Override
        public void onAlbumClick(Rank rank, RankAlbum album) {
            // Out-of-stock albums show a toast instead of opening; the others log a click with the
            // album's rank number as its position.
            if (album.isOutOfStock()) {
                showToastFromRes(R.string.tips_album_not_on_shelf);
            } else {
                createClickEvent(new Event.Item().setItem("album").setItemId(album.getAlbumId()))
                        .setCurPosition(album.getNo())
                        .send();
                Navigator.openAlbumDefault(RankFragment.this, album.getAlbumId());
            }
        }

    };

    private SharePopupWindow sharePopup;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            rank = (Rank) getArguments().getSerializable("arg.rank");
        }
        // Leaves the screen when the argument is missing.
        if (rank == null) {
            popBack2();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title and the update time both come from the rank, so this needs onCreate to have
        // found it.
        setTitleText(rank.getRankListTitle());
        adapterManager = new DelegateAdapterManager();
        // Span sizes are asked from the delegate manager, whose span count matches the layout
        // manager's single column.
        adapterManager.setSpanCount(1);
        DelegateRecyclerAdapter recyclerAdapter = new DelegateRecyclerAdapter(adapterManager);
        mRecyclerView.setAdapter(recyclerAdapter);
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 1);
        mRecyclerView.setLayoutManager(layoutManager);
        // Only paging is used: pull-refresh is off, and load more calls loadNext.
        mRecyclerView.setPullRefreshEnabled(false);
        mRecyclerView.addItemDecoration(new DividerGridItemDecoration(getContext()));
        mRecyclerView.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                return adapterManager.getSpanSize(position);
            }

        });
        tvUpdateTime.setText(rank.getUpdateTime() + " 更新");
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                albumViewModel.loadNext();
            }
        });
        // The header opens the top album under the same rules as a list row; a tap before the
        // first data arrives is ignored.
        llAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topAlbum != null) {
                    if (topAlbum.isOutOfStock()) {
                        showToastFromRes(R.string.tips_album_not_on_shelf);
                    } else {
                        createClickEvent(new Event.Item().setItem("album").setItemId(topAlbum.getAlbumId()))
                                .setCurPosition(topAlbum.getNo())
                                .send();
                        Navigator.openAlbumDefault(RankFragment.this, topAlbum.getAlbumId());
                    }
                }
            }
        });
    }

    private void addAlbumAdapter(List<RankAlbum> rankAlbums) {
        TotalRankAlbumAdapter adapter = new TotalRankAlbumAdapter(getContext());
        adapter.setRankData(rank, rankAlbums);
        adapter.setAlbumClickListener(albumClickListener);
        adapterManager.addDelegate(adapter);
    }

    /**
     * The view model and its observer are created only once, so repeated retries do not add
     * duplicate observers; each call then asks for a load and the next page.
     */
    private void loadAlbums() {
        if (albumViewModel == null) {
            albumViewModel = ViewModelProviders.of(this).get(RankAlbumListViewModel.class);
            albumViewModel.setRankId(rank.getRankType());
            albumViewModel.getRankAlbums().observe(this, new LiveDataObserver<>(new LiveDataObserver.OnDataChangeListener<List<RankAlbum>>() {
                @Override
                public void onDataChange(List<RankAlbum> list) {
                    // A null or empty list is treated as a network failure.
                    if (list != null && list.size() != 0) {
                        showContent();
                        mRecyclerView.refreshComplete();
                        mRecyclerView.loadMoreComplete();
                        mRecyclerView.setLoadingMoreEnabled(true);
                        // Adapters are cleared and rebuilt on every update, so the list always
                        // mirrors the latest list delivered.
                        adapterManager.clear();
                        // Only the first update removes index 0 for the header, and it changes the
                        // delivered list itself; later lists go to the adapter whole.
                        if (topAlbum == null) {
                            topAlbum = list.remove(0);
                            showTopAlbum();
                        }
                        addAlbumAdapter(list);
                        // The footer count includes the header album, so with 19 albums left in
                        // the list it shows 20; load more is switched off at the same time.
                        if (!albumViewModel.hasMore() && topAlbum != null) {
                            adapterManager.addDelegate(new RankFootAdapter(getContext(), list.size() + 1));
                            mRecyclerView.setLoadingMoreEnabled(false);
                        }
                        mRecyclerView.getAdapter().notifyDataSetChanged();
                    } else {
                        showNetworkError();
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    showNetworkError();
                }
            }));
        }
        albumViewModel.load();
        albumViewModel.loadNext();
    }

    /**
     * Fills the header; the cover is loaded only for a non-empty path, but the VIP tag is always
     * set.
     */
    private void showTopAlbum() {
        if (topAlbum == null) {
            return;
        }
        tvAlbum.setText(topAlbum.getTitle());
        if (!TextUtils.isEmpty(topAlbum.getCoverPath())) {
            GlideImageLoader.GlideBuild builder = GlideImageLoader.forFragment(this);
            builder.setUrl(topAlbum.getCoverPath());
            builder.placeholder(R.drawable.bg_place_holder);
            builder.into(imgCover);
        }
        imgCover.setVipType(topAlbum.getVipType());
    }

    /**
     * The popup and its content are built once, with a share URL made from the rank's type and
     * update time. The thumbnail comes from a bundled image, compressed by BitmapUtils with 32 as
     * its limit, and is set only while the content has none.
     */
    @Override
    protected void onTitleRightClick() {
        if (getContext() == null || rank == null) {
            return;
        }
        sendClickEvent(new Event.Item().setItem("share"));
        if (sharePopup == null) {
            sharePopup = new SharePopupWindow(activity);
            ShareContent content = new ShareContent();
            content.setShareType(3);
            content.setContent(getString(R.string.share_rank_des));
            content.setUrl(getAccountService().getRankShareUrl(rank.getRankType(), rank.getUpdateTime()));
            content.setTitle(rank.getRankListTitle());
            sharePopup.setShareContent(content);
        }
        ShareContent content = sharePopup.getShareContent();
        if (content != null && content.getThumbData() == null) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pic_rank_share);
            content.setThumbData(BitmapUtils.compressToPngSize(bitmap, 32));
        }
        sharePopup.showAtBottom();
    }

    @Override
    protected boolean shouldShowLoading() {
        return true;
    }

    @Override
    public int getPlayerGravity() {
        return 1;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_rank;
    }

    @Override
    protected int getRightIconRes() {
        // The share icon appears only when ShareUtils reports the kid app active; otherwise -1 is
        // returned instead of an icon.
        return ShareUtils.isKidAppActive() ? R.drawable.ic_share : -1;
    }

    @Override
    protected void onRetry() {
        loadAlbums();
    }

    @Override
    public Event.Page getCurPage2() {
        // The analytics page name is the rank's title.
        return new Event.Page().setPage(rank.getRankListTitle());
    }

}
