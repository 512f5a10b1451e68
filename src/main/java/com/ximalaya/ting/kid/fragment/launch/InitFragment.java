/*
 * Full-screen, non-swipeable fragment shown while the app initialises. In onCreate it gets the
 * InitStateViewModel from the host activity's provider. Once its view exists, it observes that
 * model's init state through a ContentObserver that forwards to InitStateCallback.
 */
package com.ximalaya.ting.kid.fragment.launch;

import androidx.lifecycle.ViewModelProviders;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.View;

import com.ximalaya.ting.kid.R;
import com.ximalaya.ting.kid.fragment.UpstairsFragment;
import com.ximalaya.ting.kid.viewmodel.InitStateViewModel;
import com.ximalaya.ting.kid.viewmodel.common.ContentObserver;

public class InitFragment extends UpstairsFragment {

    private InitStateViewModel initViewModel;
    /**
     * Built once per fragment instance, at field initialisation. It wraps a callback that holds
     * this fragment.
     */
    private ContentObserver<Void> initObserver =
            new ContentObserver<>(new InitStateCallback(this));

    @Override
    protected int getLayoutId2() {
        return R.layout.fragment_init;
    }

    @Override
    protected boolean isTopFragment() {
        return false;
    }

    @Override
    protected boolean hasHeader() {
        return false;
    }

    @Override
    protected boolean isSwipeEnabled() {
        return false;
    }

    @Override
    protected boolean hasEnterAnimation() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoped to the host activity, so this fragment shares one InitStateViewModel with
        // everything else that asks activity's provider for it.
        initViewModel = ViewModelProviders.of(activity).get(InitStateViewModel.class);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The fragment is the lifecycle owner, so updates arrive only while it is at least
        // started, and the observer is removed when it is destroyed.
        initViewModel.getInitState().observe(this, initObserver);
    }
}
