/*
 * Shows scenes as tabs over a ViewPager. When the activity-scoped SceneViewModel delivers scene
 * info, the observer picks a focus scene, builds a pager adapter of per-scene SceneFragments, and
 * links the tab strip to it. The focus comes from the view model's current scene, then from the
 * arg.default_scene_id argument, and otherwise from the first scene. Resume and pause pass
 * visibility to the current page's fragment, and analytics also read the page from that fragment.
 */
package com.ximalaya.ting.kid.fragment.scene;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.google.android.material.tabs.TabLayout;
import com.ximalaya.ting.kid.BaseAnalyticsFragment;
import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.domain.model.scene.Scene;
import com.ximalaya.ting.kid.fragment.SlideTitleFragment;
import com.ximalaya.ting.kid.fragment.scene.viewmodel.SceneViewModel;
import com.ximalaya.ting.kid.util.ViewUtils;
import com.ximalaya.ting.kid.viewmodel.common.ResultObserver;
import com.miroria.pad.tingkid.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 场景列表。
 * <p>
 * intent parameter:
 * <list>
 *     <li>arg.default_scene_id: long</li>
 * </list>
 * </p>
 */
public class ScenesFragment extends SlideTitleFragment {

    @BindView(R.id.tab_layout)
    TabLayout mTabLayout;

    @BindView(R.id.view_pager)
    ViewPager mViewPager;

    private List<Scene> mScenes = new ArrayList<>();

    private PagerAdapter mPagerAdapter;

    private SceneViewModel mViewModel;

    /**
     * onInit and onLoading are left empty, so only success and error change the screen.
     */
    private ResultObserver<SceneViewModel.SceneInfo> mSceneObserver = new ResultObserver<>(new ResultObserver.Callback2<SceneViewModel.SceneInfo>() {
        @Override
        public void onInit() {
        }

        @Override
        public void onSuccess(final SceneViewModel.SceneInfo result) {
            postTask(() -> showScenes(result));
        }

        private void showScenes(SceneViewModel.SceneInfo result) {
            mScenes = result.scenes;
            // The first scene is the fallback focus, so result.scenes needs at least one entry
            // before get(0) is called.
            long focusId = mScenes.get(0).id;
            if (result.currentScene != null) {
                focusId = result.currentScene.id;
            } else if (getArguments() != null) {
                // The argument is read only when the view model has no current scene, and a
                // missing key falls back to the first id. Example: scenes with ids 7, 9 and 12, no
                // current scene and an argument of 9 give tab index 1.
                focusId = getArguments().getLong("arg.default_scene_id"
                        , mScenes.get(0).id);
            }
            // indexOfScene yields -1 when the focus id is not among the scenes, and that value is
            // passed to setDefaultTab unchanged.
            ViewUtils.setDefaultTab(mViewPager, indexOfScene(focusId));
            // A new adapter is built on every success, so a reload replaces all pages along with
            // the per-position fragment cache.
            mPagerAdapter = new ScenesPagerAdapter(getChildFragmentManager(), mScenes);
            mViewPager.setAdapter(mPagerAdapter);
            mTabLayout.setupWithViewPager(mViewPager);
            ViewUtils.alignTabs(mTabLayout);
            showContent();
        }

        @Override
        public void onLoading() {

        }

        @Override
        public void onError(Throwable e) {
            showErrorFor(e);
        }
    });

    /**
     * Scans mScenes linearly and returns the first position whose id matches, or -1 if none does.
     */
    private int indexOfScene(long focusId) {
        for (int i = 0; i < mScenes.size(); i++) {
            if (mScenes.get(i).id == focusId) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected boolean shouldShowLoading() {
        return true;
    }

    @Override
    protected void onRetry() {
        mViewModel.loadSceneInfo();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_scenes;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_scenes_base;
    }

    @Override
    protected boolean isPageViewEnabled() {
        return false;
    }

    @Override
    public Event.Page getCurPage2() {
        // Returns null until showScenes has installed an adapter.
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return null;
        }
        ScenesPagerAdapter adapter = (ScenesPagerAdapter) mViewPager.getAdapter();
        // getItem may create the page fragment if it is not cached, and the cast assumes the page
        // extends BaseAnalyticsFragment.
        BaseAnalyticsFragment fragment = (BaseAnalyticsFragment) adapter.getItem(mViewPager.getCurrentItem());
        return fragment.getCurPage2();
    }

    @Override
    protected int getLeftIconRes() {
        return R.drawable.ic_back_white;
    }

    @Override
    protected boolean isDividerVisible() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model comes from the activity's provider, so it is shared by fragments using
        // the same activity and outlives this fragment's view.
        mViewModel = ViewModelProviders.of(activity).get(SceneViewModel.class);
    }

    /**
     * Creates one SceneFragment per scene, passing it the full list and its own scene. It caches
     * fragments by position, so repeated getItem calls for a page return the same instance.
     */
    public class ScenesPagerAdapter extends FragmentStatePagerAdapter {

        protected List<Scene> scenes;

        private Map<Integer, Fragment> fragments;

        public ScenesPagerAdapter(FragmentManager fm, List<Scene> scenes) {
            super(fm);
            this.scenes = scenes;
            this.fragments = new HashMap<>();
        }

        @Override
        public int getCount() {
            return scenes == null ? 0 : scenes.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return scenes.get(position).name;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = fragments.get(position);
            if (fragment == null) {
                fragment = SceneFragment.newInstance(scenes, scenes.get(position));
                fragments.put(position, fragment);
            }
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cache entry is removed before the base class saves and removes the fragment, so
            // a later getItem at that position builds a new SceneFragment instead of returning the
            // destroyed one.
            fragments.remove(position);
            super.destroyItem(container, position, object);
        }
    }

    /**
     * Marks the current page visible when this fragment resumes. Calling getItem may create that page if
     * it is not cached yet.
     */
    @Override
    public void onResumeView() {
        super.onResumeView();
        if (mViewPager != null && mViewPager.getAdapter() != null) {
            ScenesPagerAdapter adapter = (ScenesPagerAdapter) mViewPager.getAdapter();
            Fragment fragment = adapter.getItem(mViewPager.getCurrentItem());
            fragment.setUserVisibleHint(true);
        }
    }

    @Override
    public void onPauseView() {
        super.onPauseView();
        // Mirrors onResumeView: the page on screen is marked not visible, and nothing happens
        // before an adapter exists.
        if (mViewPager != null && mViewPager.getAdapter() != null) {
            ScenesPagerAdapter adapter = (ScenesPagerAdapter) mViewPager.getAdapter();
            Fragment fragment = adapter.getItem(mViewPager.getCurrentItem());
            fragment.setUserVisibleHint(false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mSceneObserver is attached through observe with this fragment passed in. The observer is
        // registered again each time the view is created.
        mViewModel.getSceneLiveData().observe(this, mSceneObserver);
    }

}
