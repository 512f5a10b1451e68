/*
 * Shows the in-progress downloads as a page of its own: it enables the title bar with a back icon,
 * swipe and the floating bar, slides in and out from the right, and reports itself to analytics
 * under the selected child's id.
 */
package com.ximalaya.ting.kid.fragment.download;

import com.ximalaya.ting.kid.R;
import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragmentCallback;

public class DownloadingChildFragment extends DownloadingFragment2
        implements BaseDialogFragmentCallback {
    @Override
    protected int getLeftIconRes() {
        return R.drawable.common_img_navi_back;
    }

    @Override
    protected boolean isChildFragment() {
        return false;
    }

    @Override
    protected int getTitleRes() {
        return R.string.cache_download_fragment_title;
    }

    @Override
    protected boolean isTitleBarEnabled() {
        return true;
    }

    @Override
    protected boolean isSwipeEnabled() {
        return true;
    }

    @Override
    protected int getEnterAnimResId() {
        return R.anim.anim_slide_in_right;
    }

    @Override
    protected int getExitAnimResId() {
        return R.anim.anim_slide_out_right;
    }

    @Override
    public int getPlayerGravity() {
        return 1;
    }

    @Override
    protected boolean isFloatingBarEnabled() {
        return true;
    }

    @Override
    protected void onTitleLeftClick() {
        super.onTitleLeftClick();
        // The base handling does nothing here; the simulated back press leaves the screen.
        sendBackKeyEvent();
    }

    @Override
    public Event.Page getCurPage2() {
        Child child = getAccountService().getSelectedChild();
        // With no selected child the id falls back to 0, giving a page id of
        // "0-download-downloading".
        long uid = child == null ? 0 : child.getId();
        return new Event.Page()
                .setPage("me-download-downloading")
                .setPageId(uid + "-download-downloading");
    }
}
