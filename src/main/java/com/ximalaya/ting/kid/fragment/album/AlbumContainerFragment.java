/*
 * Hosts one child page for an album or a course and swaps it in once detail data arrives. onCreate
 * reads albumId, pageFrom and is_course_album from the arguments, and onViewCreated subscribes to
 * the view model's course and album detail before calling onRetry, which queries one of the two.
 * Each detail callback starts preload tasks and posts a child fragment replacement into
 * fl_album_container; a null detail shows the network error instead. currentChildFragment tracks
 * that child so back presses, swipe locking, intents, resume, player gravity and the analytics
 * page can be forwarded to it.
 */
package com.ximalaya.ting.kid.fragment.album;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import com.ximalaya.ting.kid.BaseAnalyticsFragment;
import com.ximalaya.ting.kid.album.viewmodel.AlbumFactoryViewModel;
import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.baseutils.glide.GlideRequestBuilder;
import com.ximalaya.ting.kid.baseutils.glide.GlideRequestFactory;
import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.domain.model.album.AlbumDetail;
import com.ximalaya.ting.kid.domain.model.common.paging.PagingRequest;
import com.ximalaya.ting.kid.domain.model.course.CourseDetail;
import com.ximalaya.ting.kid.fragment.AlbumFragment;
import com.ximalaya.ting.kid.fragment.FloatingBarFragment;
import com.ximalaya.ting.kid.fragment.SlideTitleFragment;
import com.ximalaya.ting.kid.fragmentui.BaseFragment;
import com.ximalaya.ting.kid.fragmentui.swipfragment.SwipeBackFragment;
import com.ximalaya.ting.kid.preload.LastPlayRecordTask;
import com.ximalaya.ting.kid.preload.PreloadCourseUnitsTask;
import com.ximalaya.ting.kid.preload.PreloadTracksTask;
import com.ximalaya.ting.kid.service.ImageUrlProcessor;
import com.miroria.pad.tingkid.R;

public class AlbumContainerFragment extends SlideTitleFragment {
    /**
     * Obtained in onCreate; its course and album detail LiveData decide which child page is shown.
     */
    private AlbumFactoryViewModel albumViewModel;
    /**
     * Taken from the "albumId" argument and replaced by handleNewIntent when a new intent carries
     * a different id.
     */
    private long albumId;
    /**
     * The child last placed into fl_album_container; it is null until the first detail arrives,
     * and every forwarding method checks for that.
     */
    private BaseFragment currentChildFragment;
    private boolean isCourseAlbum;

    /**
     * The three task fields are package-visible so AlbumContainerInjector can assign them.
     * onDestroy stops all three, so they must be set before the fragment is destroyed.
     */
    LastPlayRecordTask playbackManager;

    PreloadTracksTask courseContentManager;

    PreloadCourseUnitsTask albumContentManager;

    /**
     * True only after handleNewIntent saw a changed albumId; the album and pic-book builders then
     * write that id into the arguments bundle.
     */
    private boolean hasAlbumIdArg = false;
    private String pageFrom = "";

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_album_factory;
    }

    @Override
    protected int getLayoutId() {
        return super.getLayoutId();
    }

    /**
     * Hands the child the container's own arguments Bundle rather than a copy, so the albumId
     * written here also shows up in this fragment's arguments. With null arguments the child gets
     * null.
     */
    private AlbumFragment createAlbumFragment() {
        AlbumFragment albumFragment = new AlbumFragment();
        Bundle args = getArguments();
        if (args != null) {
            if (hasAlbumIdArg) {
                args.putLong("albumId", albumId);
            }
        }
        albumFragment.setArguments(args);
        return albumFragment;
    }

    /**
     * Unlike the album builders, this copies the arguments into a fresh Bundle and adds the course
     * detail under "arg.course_detail", so the container's own arguments stay unchanged.
     */
    private CourseFragment createCourseFragment(CourseDetail courseDetail) {
        CourseFragment fragment = new CourseFragment();
        Bundle bundle = new Bundle();
        bundle.putAll(getArguments());
        bundle.putParcelable("arg.course_detail", courseDetail);
        fragment.setArguments(bundle);
        return fragment;
    }

    private PicBookAlbumFragment createPicBookFragment() {
        PicBookAlbumFragment picBookFragment = new PicBookAlbumFragment();
        Bundle args = getArguments();
        if (args != null) {
            if (hasAlbumIdArg) {
                args.putLong("albumId", albumId);
            }
        }
        picBookFragment.setArguments(args);
        return picBookFragment;
    }


    /**
     * Both show methods defer the fragment transaction through postTask instead of running it
     * inside the LiveData callback.
     */
    private void showAlbumPage(AlbumDetail detail) {
        postTask(() -> replaceWithAlbumPage(detail));
    }

    private void showCoursePage(CourseDetail detail) {
        postTask(() -> replaceWithCoursePage(detail));
    }

    /**
     * Uses the pic-book page when detail.isPicBook() is true and the regular album page otherwise.
     * commitAllowingStateLoss lets the replacement go through even after state has been saved. For
     * a pic-book page showContent is skipped here; finishPage is the package-visible way to switch
     * to content later.
     */
    private void replaceWithAlbumPage(AlbumDetail detail) {
        androidx.fragment.app.FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        boolean isPicBook;
        BaseFragment page;
        if (detail.isPicBook()) {
            isPicBook = true;
            page = createPicBookFragment();
        } else {
            page = createAlbumFragment();
            isPicBook = false;
        }
        transaction.replace(R.id.fl_album_container, page);
        currentChildFragment = page;
        transaction.commitAllowingStateLoss();
        if (!isPicBook) {
            showContent();
        }
    }

    private void replaceWithCoursePage(CourseDetail detail) {
        androidx.fragment.app.FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        CourseFragment coursePage = createCourseFragment(detail);
        transaction.replace(R.id.fl_album_container, coursePage);
        currentChildFragment = coursePage;
        transaction.commitAllowingStateLoss();
        showContent();
    }

    /**
     * A null detail shows the network error. Otherwise albumContentManager gets a ResId built as
     * (2, courseId, 0, 0, albumId) and a fresh PagingRequest before start, and then the course
     * page is posted.
     */
    private void onCourseDetailLoaded(CourseDetail detail) {
        if (detail != null) {
            albumContentManager.setResId(new ResId(2, detail.getCourseId(), 0, 0, detail.getAlbumId()));
            albumContentManager.setPagingRequest(new PagingRequest());
            albumContentManager.start();
            showCoursePage(detail);
        } else {
            showNetworkError();
        }
    }

    /**
     * Preloads the cover through Glide, with the URL passed through resizeImageUrl with 0.35f and
     * bg_place_holder as placeholder, and starts playbackManager for the album id. It then starts
     * courseContentManager, whose ResId's fourth value follows isReadSupported: for album 42 with
     * reading it is (4, 42, 0, 1, uid), and without it (4, 42, 0, 0, uid).
     */
    private void onAlbumDetailLoaded(AlbumDetail detail) {
        if (detail != null) {
            GlideRequestBuilder<Drawable> builder =
                    GlideRequestFactory.withFragment(this)
                            .load(
                                    ImageUrlProcessor.getInstance()
                                            .resizeImageUrl(detail.coverImageUrl, 0.35f));
            builder.placeholderResId(R.drawable.bg_place_holder);
            builder.preload();
            playbackManager.setAlbumId(detail.id);
            playbackManager.start();
            courseContentManager.setResId(new ResId(4, detail.id, 0, detail.isReadSupported ? 1 : 0, detail.uid));
            courseContentManager.setPagingRequest(new PagingRequest());
            courseContentManager.start();
            showAlbumPage(detail);
        } else {
            showNetworkError();
        }
    }

    /**
     * Bound to the view lifecycle owner, so the observers are dropped when the view is destroyed
     * and added again on the next onViewCreated.
     */
    private void observeViewModel() {
        albumViewModel.getCourseDetail().observe(getViewLifecycleOwner(), this::onCourseDetailLoaded);
        albumViewModel.getAlbumDetail().observe(getViewLifecycleOwner(), this::onAlbumDetailLoaded);
    }

    /**
     * Package-visible so code in this package can switch the container to its content view for
     * pages where replaceWithAlbumPage did not.
     */
    void finishPage() {
        showContent();
    }

    /**
     * Also runs from onViewCreated as the first load. It calls showErrorState first, then queries
     * course detail when is_course_album was true and album detail otherwise; the result arrives
     * through observeViewModel.
     */
    @Override
    protected void onRetry() {
        showErrorState();
        if (isCourseAlbum) {
            albumViewModel.queryCourseDetail(albumId);
        } else {
            albumViewModel.queryAlbumDetail(albumId);
        }
    }

    @Override
    protected boolean shouldShowLoading() {
        return false;
    }

    /**
     * A missing extra reads as 0. Only a changed id triggers a new query, always for album detail
     * and never for a course, and sets hasAlbumIdArg; the same id clears it. The intent is passed
     * to the current child in both cases, and true is always returned.
     */
    @Override
    public boolean handleNewIntent(Intent intent) {
        long albumId = intent.getLongExtra("albumId", 0);
        if (albumId != this.albumId) {
            this.albumId = albumId;
            albumViewModel.queryAlbumDetail(albumId);
            showErrorState();
            hasAlbumIdArg = true;
        } else {
            hasAlbumIdArg = false;
        }
        if (currentChildFragment != null) {
            currentChildFragment.handleNewIntent(intent);
        }
        return true;
    }

    @Override
    protected boolean isTitleBarEnabled() {
        return false;
    }

    @Override
    protected boolean isDividerVisible() {
        return false;
    }

    /**
     * Keeps the current child's swipe lock in step with the container's.
     */
    @Override
    public void setSwipeLocked(boolean isSwipeLocked) {
        super.setSwipeLocked(isSwipeLocked);
        SwipeBackFragment child = currentChildFragment;
        if (child != null) {
            child.setSwipeLocked(isSwipeLocked);
        }
    }

    @Override
    public boolean onBackPressed() {
        // The child gets the first chance to consume the back press.
        if (currentChildFragment != null && currentChildFragment.onBackPressed()) {
            return true;
        }
        // Channel build opened from the partner zone page goes to background instead of closing
        String channel = "hdQQyyb";
        if (channel.toLowerCase().contains("jiuxuewang")) {
            if ("JXWzhuanqu".equals(pageFrom)) {
                requireActivity().moveTaskToBack(true);
                return true;
            }
        }
        return super.onBackPressed();
    }

    @Override
    public int getPlayerGravity() {
        // Defers to the child when it is a FloatingBarFragment; otherwise uses the inherited
        // value.
        return currentChildFragment instanceof FloatingBarFragment ?
                ((FloatingBarFragment) currentChildFragment).getPlayerGravity() :
                super.getPlayerGravity();
    }

    @Override
    protected boolean isFloatingBarEnabled() {
        return false;
    }

    @Override
    protected boolean isPageViewEnabled() {
        return false;
    }

    @Override
    public Event.Page getCurPage2() {
        // Returns null until a child extending BaseAnalyticsFragment is shown.
        return (currentChildFragment instanceof BaseAnalyticsFragment
                ) ? ((BaseAnalyticsFragment) currentChildFragment).getCurPage2() : null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is created before injection. With null arguments, albumId stays 0,
        // pageFrom stays empty and isCourseAlbum stays false.
        albumViewModel = new ViewModelProvider(this).get(AlbumFactoryViewModel.class);
        getTingApplication().getAppComponent().inject(this);
        if (getArguments() != null) {
            albumId = getArguments().getLong("albumId");
            pageFrom = getArguments().getString("pageFrom");
            isCourseAlbum = getArguments().getBoolean("is_course_album", false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Observers are registered before onRetry issues the first query.
        observeViewModel();
        onRetry();
    }

    @Override
    public void onDestroy() {
        // Stops the preload tasks started by the detail callbacks; all three fields must have been
        // injected for these calls to succeed.
        courseContentManager.stop();
        albumContentManager.stop();
        playbackManager.stop();
        super.onDestroy();
    }

    @Override
    public void onResumeView() {
        // Forwards resume to the current child, if any.
        super.onResumeView();
        if (currentChildFragment != null) {
            currentChildFragment.onResumeView();
        }
    }

    /**
     * Every caller opens this container as a standalone page; no VIP-tab host exists in the
     * tree, so it is never a VIP tab.
     */
    public boolean isVipTab() {
        return false;
    }
}
