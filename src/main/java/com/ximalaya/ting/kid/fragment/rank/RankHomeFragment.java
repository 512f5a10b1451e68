/*
 * Shows the rank home page: two fixed header groups of up to four album cards each, then a list of
 * further rank sections ending in a footer. onViewCreated wires the RecyclerView to a
 * single-column DelegateAdapterManager, and onRetry then asks RankHomeViewModel to load. When data
 * arrives, showHome binds the two header groups directly and rebuilds the list's delegates, so the
 * manager is cleared on every delivery. Album taps open the album page unless it is off the shelf,
 * and "more" taps open RankFragment with the Rank read from the tapped view's tag.
 */
package com.ximalaya.ting.kid.fragment.rank;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.google.android.material.appbar.AppBarLayout;
import com.ximalaya.ting.kid.adapter.delegate.DelegateAdapterManager;
import com.ximalaya.ting.kid.adapter.delegate.DelegateRecyclerAdapter;
import com.ximalaya.ting.kid.adapter.rank.RankHomeFootAdapter;
import com.ximalaya.ting.kid.adapter.rank.TotalRankAlbumAdapter;
import com.ximalaya.ting.kid.adapter.rank.RankTitleAdapter;
import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader;
import com.ximalaya.ting.kid.domain.model.rank.Rank;
import com.ximalaya.ting.kid.domain.model.rank.RankAlbum;
import com.ximalaya.ting.kid.domain.model.rank.RankHome;
import com.ximalaya.ting.kid.fragment.SlideTitleFragment;
import com.ximalaya.ting.kid.util.FadeUtils;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.viewmodel.album.RankHomeViewModel;
import com.ximalaya.ting.kid.viewmodel.common.LiveDataObserver;
import com.ximalaya.ting.kid.widget.AlbumTagImageView;
import com.miroria.pad.tingkid.R;

import java.util.List;

public class RankHomeFragment extends SlideTitleFragment {

    @BindView(R.id.app_base_grp_title_bar)
    View mTitleBar;
    @BindView(R.id.app_bar_layout)
    AppBarLayout mAppBarLayout;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.ll_new_rank)
    LinearLayout llNewRank;
    @BindView(R.id.ll_play_rank)
    LinearLayout llPlayRank;
    @BindView(R.id.vg_new)
    ViewGroup vgNew;
    @BindView(R.id.vg_play)
    ViewGroup vgPlay;
    @BindView(R.id.tv_new_rank_update_time)
    TextView tvNewRankUpTime;
    @BindView(R.id.tv_play_rank_update_time)
    TextView tvPlayRankUpTime;

    /**
     * Owns the ordered delegates behind the RecyclerView; showHome clears and refills it, and the
     * span lookup reads from it.
     */
    private DelegateAdapterManager adapterManager;
    /**
     * Created lazily on the first onRetry, so the LiveData observer is registered only once
     * however often retry runs.
     */
    private RankHomeViewModel viewModel;

    /**
     * Off-shelf albums only show a toast and send no click event; other albums send an event whose
     * position is the album's rank number before the album page opens.
     */
    private TotalRankAlbumAdapter.OnAlbumClickListener albumClickListener = (rank, album) -> {
        if (album.isOutOfStock()) {
            showToastFromRes(R.string.tips_album_not_on_shelf);
            return;
        }
        createClickEvent(new Event.Item()
                .setModule(rank.getRankListTitle())
                .setItem("album")
                .setItemId(album.getAlbumId())
        )
                .setCurPosition(album.getNo())
                .send();
        Navigator.openAlbumDefault(RankHomeFragment.this, album.getAlbumId());
    };

    /**
     * The Rank is taken from the clicked view's tag, so a view without a tag does nothing; the
     * Rank travels to RankFragment as the "arg.rank" extra.
     */
    private View.OnClickListener rankMoreClickListener = v -> {
        Rank rank = (Rank) v.getTag();
        if (rank == null) {
            return;
        }
        sendClickEvent(new Event.Item().setModule(rank.getRankListTitle()).setItem("Rank_more"));
        Intent intent = new Intent(getContext(), RankFragment.class);
        intent.putExtra("arg.rank", rank);
        startFragment(intent);
    };

    /**
     * Appends two delegates per rank, a title row wired to the "more" listener and then its album
     * list, so list order follows the order of the calls.
     */
    private void addRankSection(Rank rank) {
        // A detached fragment has no context, and the section is then skipped.
        Context context = getContext();
        if (context == null) {
            return;
        }

        RankTitleAdapter titleAdapter = new RankTitleAdapter(context, rank.getRankListTitle(), rank);
        titleAdapter.setClickListener(rankMoreClickListener);
        adapterManager.addDelegate(titleAdapter);

        TotalRankAlbumAdapter adapter = new TotalRankAlbumAdapter(context);
        adapter.setRankData(rank, rank.getRank());
        adapter.setAlbumClickListener(albumClickListener);
        adapterManager.addDelegate(adapter);
    }

    /**
     * Only the first three positions get a badge drawable (0 to 2 map to first, second and third);
     * any later position leaves the ImageView unchanged.
     */
    private void setRankBadge(int position, ImageView iv) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        switch (position) {
            case 0:
                iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_no_1));
                break;
            case 1:
                iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_no_2));
                break;
            case 2:
                iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_no_3));
                break;
            default:
                break;
        }
    }

    /**
     * Fills the header group's ViewGroup children in order with the rank's albums, at most one
     * album each; children past the album count are left untouched. Non-ViewGroup children act as
     * spacers and get the card's width.
     */
    private void bindRankGroup(Rank rank, ViewGroup group) {
        List<RankAlbum> list = rank.getRank();
        if (list == null) {
            return;
        }
        int position = 0;
        View view = group.getChildAt(0);
        // The first child must exist; its measured or minimum width, whichever is larger, is the
        // card width used for spacers.
        int minAlbumWidth = Math.max(view.getMeasuredWidth(), view.getMinimumWidth());
        // Takes the width left after four cards and splits it by three. For a 1000 px group with
        // 100 px cards: (1000 - 400) / 3 = 200. This value becomes each cover's width and height
        // below.
        int margin = (int) ((group.getMeasuredWidth() - minAlbumWidth * 4) * 1.0f / 3);
        for (int i = 0; i < group.getChildCount(); i++) {
            View childAt = group.getChildAt(i);
            if (childAt instanceof ViewGroup) {
                if (position < list.size()) {
                    ViewGroup albumGroup = (ViewGroup) childAt;
                    RankAlbum album = list.get(position);
                    // The album is stored on the card view as its tag.
                    albumGroup.setTag(album);
                    AlbumTagImageView iv = albumGroup.findViewById(R.id.img_cover);
                    ViewGroup.LayoutParams lp = iv.getLayoutParams();
                    lp.width = margin;
                    lp.height = margin;
                    iv.setLayoutParams(lp);
                    // With an empty cover path no image request is made, so the view keeps
                    // whatever it showed before.
                    if (!TextUtils.isEmpty(album.getCoverPath())) {
                        GlideImageLoader.GlideBuild build = GlideImageLoader.forFragment(RankHomeFragment.this);
                        build.setUrl(album.getCoverPath());
                        build.placeholder(R.drawable.bg_place_holder);
                        build.into(iv);
                    }
                    iv.setVipType(album.getVipType());
                    TextView tv = albumGroup.findViewById(R.id.txt_name);
                    tv.setText(album.getTitle());
                    ImageView imgRank = albumGroup.findViewById(R.id.img_rank);
                    // Badges use the album's index in the list, not its child index, so spacer
                    // children do not shift the numbering.
                    setRankBadge(position, imgRank);
                    position++;
                }
            } else {
                ViewGroup.LayoutParams lp = childAt.getLayoutParams();
                lp.width = minAlbumWidth;
                childAt.setLayoutParams(lp);
            }
        }
    }

    /**
     * Centres the floating player horizontally on this page.
     */
    @Override
    public int getPlayerGravity() {
        return Gravity.CENTER_HORIZONTAL;
    }

    /**
     * Each call reloads; only the first call builds the ViewModel and subscribes, and later calls
     * reuse that subscription.
     */
    @Override
    protected void onRetry() {
        if (viewModel == null) {
            viewModel = ViewModelProviders.of(this).get(RankHomeViewModel.class);
            viewModel.setContentService(getContentService());
            viewModel.getRankHome().observe(this, new LiveDataObserver<RankHome>(
                    new LiveDataObserver.OnDataChangeListener<RankHome>() {
                @Override
                public void onDataChange(RankHome data) {
                    // Rendering is deferred through postTask rather than run inside the observer
                    // callback.
                    postTask(() -> showHome(data));
                }

                private void showHome(RankHome data) {
                    FadeUtils.INSTANCE.fadeViews(500, 0, 1, R.color.highlight, getViewLifecycleOwner(),
                            mTitleBar, mAppBarLayout);
                    showContent();
                    // Clearing first keeps repeated loads from piling up duplicate sections.
                    adapterManager.clear();
                    // The total list drives the vgPlay group, its time label and llPlayRank; the
                    // new list drives vgNew, its time label and llNewRank.
                    Rank newRank = data.getTotalRankList();
                    Rank playRank = data.getNewRankList();

                    // The tags are what rankMoreClickListener reads, so they must be set before
                    // clicks can arrive.
                    vgPlay.setTag(newRank);
                    vgNew.setTag(playRank);
                    tvPlayRankUpTime.setText(newRank.getUpdateDocuments());
                    tvNewRankUpTime.setText(playRank.getUpdateDocuments());
                    vgPlay.setOnClickListener(rankMoreClickListener);
                    vgNew.setOnClickListener(rankMoreClickListener);
                    bindRankGroup(newRank, llPlayRank);
                    bindRankGroup(playRank, llNewRank);

                    for (Rank rank : data.getOtherRankList()) {
                        addRankSection(rank);
                    }

                    // The footer is added last so it stays at the end of the list.
                    RankHomeFootAdapter footAdapter = new RankHomeFootAdapter(getContext());
                    adapterManager.addDelegate(footAdapter);
                    // A full refresh is needed because every delegate was replaced at once.
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                }

                @Override
                public void onError(Throwable tr) {
                    showNetworkError();
                }
            }));
        }
        viewModel.loadRankHome();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_rank_total;
    }

    @Override
    protected int getTitleRes() {
        return R.string.rank;
    }

    @Override
    protected boolean shouldShowLoading() {
        return true;
    }

    @Override
    public Event.Page getCurPage2() {
        return new Event.Page()
                .setPage("rank");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapterManager = new DelegateAdapterManager();
        adapterManager.setSpanCount(1);

        DelegateRecyclerAdapter adapter = new DelegateRecyclerAdapter(adapterManager);
        mRecyclerView.setAdapter(adapter);
        // The single-span grid defers each item's span to the manager, so delegates can report
        // their own span size.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 1);
        mRecyclerView.setLayoutManager(layoutManager);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapterManager.getSpanSize(position);
            }
        });
    }

    @Override
    protected boolean isDividerVisible() {
        return false;
    }
}
