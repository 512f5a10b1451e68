package com.ximalaya.ting.kid.fragmentui;

import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * Implemented by BaseActivity, which delegates to BaseFragment.startFragmentInternal.
 */
public interface FragmentHandler {

    /**
     * 打开另外一个界面
     *
     * @param intent 意图
     * @return Fragment
     */
    Fragment startFragment(Intent intent);

}
