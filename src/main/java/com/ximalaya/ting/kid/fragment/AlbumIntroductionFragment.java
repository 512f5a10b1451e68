/*
 * Shows an album introduction as a web page embedded inside a parent fragment. onCreate reads the
 * album name, the page URL and an auto-load flag from the arguments. The page then loads in one of
 * three cases: on start when auto-load is set, when the fragment becomes visible to the user
 * before any page has loaded, or when setIntroUrl supplies a different URL. Once a page finishes
 * loading, script adds bottom padding to the document. Analytics for the page are reported under
 * the parent's page.
 */
package com.ximalaya.ting.kid.fragment;

import android.os.Bundle;

import com.tencent.smtt.sdk.WebView;
import com.ximalaya.ting.kid.BaseAnalyticsFragment;
import com.ximalaya.ting.kid.analytics.Event;
import com.miroria.pad.tingkid.R;

public class AlbumIntroductionFragment extends BaseWebFragment {
    private boolean autoLoad;
    private String albumName;
    private String introUrl;

    @Override
    protected void onPageLoaded(WebView view, String url) {
        super.onPageLoaded(view, url);
        if (shouldAddBottomPadding()) {
            // The trailing void 0 makes the javascript: URL evaluate to undefined, so the browser
            // runs the assignment without replacing the document with its result.
            view.loadUrl("javascript:document.body.style.paddingBottom=\"80px\"; void 0");
        }
    }

    @Override
    protected boolean shouldLoadOnStart() {
        return this.autoLoad;
    }

    public void setIntroUrl(String url) {
        // A page loads only when the URL actually changes, so passing the same URL twice loads
        // once. A null current URL always loads, and passing null over a set URL stores null and
        // still calls loadPage.
        if (this.introUrl == null || !this.introUrl.equals(url)) {
            this.introUrl = url;
            loadPage();
        }
    }

    @Override
    public Event.Page getCurPage2() {
        // The parent must be a BaseAnalyticsFragment: any other parent makes the cast throw
        // ClassCastException, and a missing parent throws NullPointerException.
        return ((BaseAnalyticsFragment) getParentFragment()).getCurPage2();
    }

    @Override
    protected String getInitialUrl() {
        // The base class receives the album name from the arguments here, not a URL; it is null
        // when no arguments were given.
        return this.albumName;
    }

    @Override
    protected String getPageUrl() {
        return this.introUrl;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        if (arg != null) {
            this.albumName = arg.getString("arg.name");
            this.introUrl = arg.getString("arg.url");
            // The flag defaults to false, so without it the page waits until the fragment is shown
            // to the user.
            this.autoLoad = arg.getBoolean("arg.auto_load", false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The check is posted instead of run inline, so it sees state as of when the task runs. It
        // loads only if the hint is still true, nothing has loaded yet, and the fragment is
        // visible; hiding the fragment again before then skips the load.
        postTask(new Runnable() {
            @Override
            public void run() {
                if (AlbumIntroductionFragment.this.getUserVisibleHint() && !AlbumIntroductionFragment.this.isPageLoaded() && AlbumIntroductionFragment.this.isVisible()) {
                    AlbumIntroductionFragment.this.loadPage();
                }
            }
        });
    }

    protected boolean shouldAddBottomPadding() {
        return true;
    }

    @Override
    protected boolean isSwipeEnabled() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_album_introduction;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_album_sub_view_base;
    }

    @Override
    protected boolean isChildFragment() {
        return true;
    }

    @Override
    protected boolean isPageViewEnabled() {
        return false;
    }

    @Override
    protected boolean isTitleBarEnabled() {
        return false;
    }

    @Override
    protected boolean isFloatingBarEnabled() {
        return false;
    }
}
