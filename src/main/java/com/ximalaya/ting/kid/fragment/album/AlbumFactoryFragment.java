/*
 * Loads the content for one album id and shows one of three child fragments, picked by the
 * content's type, in a single frame. onCreate injects dependencies and reads the id. onViewCreated
 * observes the shared ContentViewModel's result and then requests a load through onBeforeShow. The
 * observer builds the child, swaps it into the frame and refreshes. Back presses, new intents,
 * resume, the analytics page and the player gravity are passed on to the current child when one
 * exists. The three repositories are released in onDestroy.
 */
package com.ximalaya.ting.kid.fragment.album;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.View;

import com.ximalaya.ting.kid.AnalyticFragment;
import com.ximalaya.ting.kid.R;
import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.domain.model.content.Content;
import com.ximalaya.ting.kid.domain.model.book.PictureBookDetail;
import com.ximalaya.ting.kid.domain.model.course.Course;
import com.ximalaya.ting.kid.domain.model.course.CourseDetail;
import com.ximalaya.ting.kid.fragment.AlbumFragment;
import com.ximalaya.ting.kid.fragment.PlayerCtlFragment;
import com.ximalaya.ting.kid.fragment.UpstairsFragment;
import com.ximalaya.ting.kid.fragmentui.BaseFragment;
import com.ximalaya.ting.kid.repository.AlbumRepository;
import com.ximalaya.ting.kid.repository.CourseRepository;
import com.ximalaya.ting.kid.repository.PlayRepository;
import com.ximalaya.ting.kid.viewmodel.album.ContentViewModel;
import com.ximalaya.ting.kid.viewmodel.common.ContentObserver;

public class AlbumFactoryFragment extends UpstairsFragment {

    /**
     * Shared instance taken in onViewCreated; onBeforeShow dereferences it, so onBeforeShow must
     * not run before onViewCreated has set it.
     */
    ContentViewModel contentViewModel;
    AlbumRepository albumRepository;
    CourseRepository courseRepository;
    PlayRepository playRepository;

    /**
     * Read from the "albumId" argument and stays 0 when there are no arguments; handleNewIntent
     * can overwrite it later.
     */
    long albumId;
    /**
     * Null until the content observer first fires, so each forwarding method checks for null or
     * uses instanceof, which is false for null.
     */
    BaseFragment currentFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run here because onDestroy calls release on all three repositories, and
        // no other code here assigns them.
        getTingApplication().getAppComponent().inject(this);
        if (getArguments() != null) {
            albumId = getArguments().getLong("albumId");
        }
    }

    @Override
    public void onDestroy() {
        albumRepository.release();
        courseRepository.release();
        playRepository.release();
        super.onDestroy();
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.fragment_album_factory;
    }

    @Override
    protected boolean isTopFragment() {
        return false;
    }

    @Override
    protected boolean isFloatingBarEnabled() {
        return false;
    }

    @Override
    protected boolean hasHeader() {
        return false;
    }

    @Override
    protected boolean hasActionButton() {
        return false;
    }

    @Override
    protected void onBeforeShow() {
        showContent();
        // Issues the content request for the current albumId; the answer reaches contentObserver,
        // which onViewCreated registered.
        contentViewModel.getContent(new ResId(4, albumId));
    }

    @Override
    protected boolean shouldSendPageView() {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        // The child gets the back press first; the parent handles it only when there is no child
        // or the child returns false.
        return currentFragment != null && currentFragment.onBackPressed() || super.onBackPressed();
    }

    @Override
    public boolean handleNewIntent(Intent intent) {
        // A missing extra yields 0. The new id is only stored here, and the next onBeforeShow
        // request uses it.
        long albumId = intent.getLongExtra("albumId", 0L);
        if (albumId != this.albumId) {
            this.albumId = albumId;
        }
        if (currentFragment != null) {
            currentFragment.handleNewIntent(intent);
        }
        // Returns true whether or not a child exists to receive the intent.
        return true;
    }

    // Shows the child fragment that matches the type of the loaded content
    ContentObserver<Content> contentObserver = new ContentObserver<>(content -> {
        // A course detail is passed on through the arguments. Anything that is neither a course detail
        // nor a picture-book detail, including null, falls back to the album page.
        if (content instanceof CourseDetail) {
            // The course child is the only one that receives the loaded object, through its
            // arguments.
            currentFragment = createCourseFragment((CourseDetail) content);
        } else if (content instanceof PictureBookDetail) {
            currentFragment = createPicBookDetailFragment();
        } else {
            currentFragment = createAlbumFragment();
        }
        // replace removes whatever child was there before, so a second result swaps the page
        // instead of stacking another one.
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.content_view_frame_layout, currentFragment)
                .commit();

        refresh();
    });

    private CourseFragment createCourseFragment(CourseDetail courseDetail) {
        CourseFragment courseFragment = new CourseFragment();
        Bundle bundle = new Bundle();
        // Copies every parent argument, such as albumId, into a new Bundle and then adds the
        // course detail under "arg.course_detail". The parent's own arguments are left unchanged.
        bundle.putAll(getArguments());
        bundle.putParcelable("arg.course_detail", courseDetail);
        courseFragment.setArguments(bundle);
        return courseFragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentViewModel = ContentViewModel.getInstance();
        // Observing with this fragment as lifecycle owner binds delivery to its lifecycle; the
        // following onBeforeShow call issues the actual request.
        contentViewModel.getContent(new ResId(4, albumId)).observe(this, contentObserver);
        onBeforeShow();
    }

    @Override
    public Event.Page scheduleStateUpdate() {
        // Returns null, so no page is reported, when the child is absent or is not an
        // AnalyticFragment.
        return currentFragment instanceof AnalyticFragment ? ((AnalyticFragment) currentFragment).scheduleStateUpdate() : null;
    }

    @Override
    public void onResumeView() {
        super.onResumeView();
        if (currentFragment != null) {
            currentFragment.onResumeView();
        }
    }

    @Override
    public int getPlayerGravity() {
        // Without a PlayerCtlFragment child, the base class gravity is used.
        return currentFragment instanceof PlayerCtlFragment ? ((PlayerCtlFragment) currentFragment).getPlayerGravity() : super.getPlayerGravity();
    }

    void refresh() {
        refreshContent();
    }

    final AlbumFragment createAlbumFragment() {
        AlbumFragment albumFragment = new AlbumFragment();
        // Hands the parent's arguments Bundle to the child as is, unlike the course child, which
        // gets a new Bundle.
        albumFragment.setArguments(getArguments());
        return albumFragment;
    }

    final PictureBookDetailFragment createPicBookDetailFragment() {
        PictureBookDetailFragment picBookDetailFragment = new PictureBookDetailFragment();
        picBookDetailFragment.setArguments(getArguments());
        return picBookDetailFragment;
    }
}
