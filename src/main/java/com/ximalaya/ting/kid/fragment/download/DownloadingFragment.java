/*
 * Presents DownloadingFragment2 as a standalone screen. It has a back-icon title bar, right-side
 * slide animations, swipe-to-close, a floating bar and player gravity 1, and it pops itself off
 * the back stack when the left title button is pressed.
 */
package com.ximalaya.ting.kid.fragment.download;

import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragmentCallback;
import com.miroria.pad.tingkid.R;

public class DownloadingFragment extends DownloadingFragment2 implements BaseDialogFragmentCallback {

    @Override
    protected void onTitleLeftClick() {
        super.onTitleLeftClick();
        // The base left-click handling runs first, then popBack2 removes this screen.
        popBack2();
    }

    @Override
    public Event.Page getCurPage2() {
        Child child = getAccountService().getSelectedChild();
        // With no selected child, the page id becomes "0-download-downloading".
        long childId = child == null ? 0 : child.getId();
        return new Event.Page()
                .setPage("me-download-downloading")
                .setPageId(String.valueOf(childId) + "-download-downloading");
    }

    @Override
    protected boolean isSwipeEnabled() {
        return true;
    }

    @Override
    protected int getEnterAnimResId() {
        return R.anim.fragment_slide_in_right;
    }

    @Override
    protected int getExitAnimResId() {
        return R.anim.fragment_slide_out_right;
    }

    @Override
    protected int getLeftIconRes() {
        return R.drawable.ic_back;
    }

    @Override
    protected int getTitleRes() {
        return R.string.download_downloading;
    }

    @Override
    protected boolean isChildFragment() {
        // Unlike the embedded downloaded-track list, this runs as a top-level screen, so it
        // enables its own title bar.
        return false;
    }

    @Override
    protected boolean isTitleBarEnabled() {
        return true;
    }
    @Override
    protected boolean isFloatingBarEnabled() {
        return true;
    }
    @Override
    public int getPlayerGravity() {
        return 1;
    }

}
