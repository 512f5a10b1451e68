/*
 * Base class for firework popup pages. It reads the show info from its arguments in onCreate and
 * inflates the layout a subclass names. It forwards shown, button-click and state notices to
 * FireworkFacade.
 */
package com.ximalaya.ting.kid.firework;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ximalaya.ting.android.firework.FireworkFacade;
import com.ximalaya.ting.android.firework.h.FireworkTag;
import com.ximalaya.ting.android.firework.model.FireworkButton;
import com.ximalaya.ting.android.firework.model.FireworkShowInfo;

public abstract class FireworkFragment extends Fragment implements FireworkTag {

    private View rootView;
    protected FireworkShowInfo showInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadShowInfo();
    }

    /**
     * If there are no arguments, showInfo stays null. A "data" entry of any other type throws
     * ClassCastException.
     */
    private void loadShowInfo() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.showInfo = (FireworkShowInfo) bundle.get("data");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    protected abstract int getLayoutId();

    /**
     * Valid only after onCreateView, because rootView is null until inflation.
     */
    public <T extends View> T findViewById(int resId) {
        return rootView.findViewById(resId);
    }

    public void registerFragment(Fragment fragment) {
        FireworkFacade.notifyFragmentShown(fragment);
    }

    public void registerButtonFragment(Fragment fragment, FireworkButton fireworkButton) {
        FireworkFacade.notifyButtonClick(fragment, fireworkButton);
    }

    /**
     * enableFirework reports a load failure to the facade, and disableFirework reports that a
     * popup is showing.
     */
    public void enableFirework() {
        FireworkFacade.notifyLoadFailed();
    }

    public void disableFirework() {
        FireworkFacade.notifyShowing();
    }

}
