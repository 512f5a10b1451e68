package com.ximalaya.ting.kid.fragment;

import com.ximalaya.ting.kid.widget.popup.ActionPopup;

/**
 * Item of the "i" popup of an AbstractWebViewFragment: refreshes the page.
 */
class PopupItemListener implements ActionPopup.OnItemClickListener {
    private final AbstractWebViewFragment fragment;

    PopupItemListener(AbstractWebViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(int position) {
        if (fragment.webView != null) {
            fragment.webView.reload();
        }
    }
}
