/*
 * A fragment that builds a SwipeBackLayout in onCreate and lets subclasses wrap their content view
 * in it through wrapContent. It gives the root view a theme window background when that view has
 * none, and makes the root clickable. It saves whether the fragment is hidden and reapplies that
 * on recreation. It can substitute the animation loaded from R.anim.no_anim for transitions, and
 * it tells the layout when the fragment becomes hidden. Methods that use swipeBackLayout need
 * onCreate to have run first; only setSwipeLocked and onHiddenChanged check for it being absent.
 */
package com.ximalaya.ting.kid.fragmentui.swipfragment;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ximalaya.ting.kid.fragmentui.R;

public class SwipeBackFragment extends Fragment {
    private SwipeBackLayout swipeBackLayout;
    private Animation noAnimation;
    boolean noAnimEnabled = false;

    private void applyBackground(View view) {
        // When the root is the swipe layout itself, the background goes on its first child, the
        // wrapped content, so the layout stays transparent.
        if (view instanceof SwipeBackLayout) {
            final View content = ((SwipeBackLayout) view).getChildAt(0);
            setWindowBackground(content);
        } else {
            setWindowBackground(view);
        }
    }

    private void initSwipeLayout() {
        swipeBackLayout = new SwipeBackLayout(getActivity());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        swipeBackLayout.setLayoutParams(layoutParams);
        // Color value 0 is transparent, so the layout paints no background of its own.
        swipeBackLayout.setBackgroundColor(0);
        swipeBackLayout.setEdgeOrientation(getEdgeOrientation());
        // setTransitionGroup exists only from Lollipop, and makes the layout move as one unit in
        // activity transitions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            swipeBackLayout.setTransitionGroup(true);
        }
    }

    private void setWindowBackground(View view) {
        if (view == null) {
            return;
        }

        // An existing background is kept; only views without one get the theme's.
        if (view.getBackground() == null) {
            view.setBackgroundResource(getWindowBackgroundRes());
        }
    }

    protected View wrapContent(View contentView) {
        swipeBackLayout.attachToFragment(this, contentView);
        return swipeBackLayout;
    }

    protected int getWindowBackgroundRes() {
        TypedArray typedArray = getActivity().getTheme().obtainStyledAttributes(new int[]{
                android.R.attr.windowBackground});
        // Yields 0 when the theme defines no window background, and setBackgroundResource(0) then
        // leaves the view without one.
        int background = typedArray.getResourceId(0, 0);
        typedArray.recycle();
        return background;
    }

    protected void setEdgeLevel(SwipeBackLayout.EdgeLevel edgeLevel) {
        swipeBackLayout.setEdgeLevel(edgeLevel);
    }

    protected int getEdgeOrientation() {
        // Subclasses override this to change the value given to setEdgeOrientation in
        // initSwipeLayout.
        return 1;
    }

    public void setGestureEnabled(boolean enable) {
        swipeBackLayout.setEnableGesture(enable);
    }

    public void setSwipeLocked(boolean locked) {
        if (swipeBackLayout == null) {
            return;
        }
        swipeBackLayout.setSwipeLocked(locked);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View decor = getView();
        applyBackground(decor);
        if (decor != null) {
            // A clickable root consumes touch events, so touches on empty areas are not passed to
            // views beneath it.
            decor.setClickable(true);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restore the hidden/shown state saved in onSaveInstanceState
        if (savedInstanceState != null) {
            boolean isHidden = savedInstanceState.getBoolean(SAVED_IS_HIDDEN);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            if (isHidden) {
                ft.hide(this);
            } else {
                ft.show(this);
            }
            // commitAllowingStateLoss does not throw if the manager's state has already been
            // saved.
            ft.commitAllowingStateLoss();
        }
        noAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.no_anim);
        initSwipeLayout();
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (noAnimEnabled) {
            return noAnimation;
        }

        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            if (swipeBackLayout != null) {
                swipeBackLayout.onFragmentHidden();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(SAVED_IS_HIDDEN, isHidden());
    }

    private static final String SAVED_IS_HIDDEN = "SWIPEBACKFRAGMENT_STATE_SAVE_IS_HIDDEN";
}
