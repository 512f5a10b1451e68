/*
 * Builds and sends analytics events for fragments, keeping navigation context in static fields
 * that every instance shares: previous and root page and item, search id and page start times.
 * createEvent is the hub. For "PageView" it attaches the current context, computes the time spent
 * on the previous page, then shifts the static state so this page becomes the previous one. For
 * click, barView and ItemPageView it stores the clicked item as preItem for the next event.
 * Subclasses supply pages through getCurPage2 and getDefaultRootPage, and child fragments report
 * visibility through setUserVisibleHint, which leads to onResumeView and a page view.
 */
package com.ximalaya.ting.kid;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ximalaya.ting.kid.analytics.Event;

import java.util.Map;

public abstract class BaseAnalyticsFragment extends BaseTitleFragment {

    /**
     * Static, so an event from one fragment carries context left by fragments shown before it.
     */
    private static Event.Item preItem;
    private static Event.Item rootItem;
    private static Event.Page prePage;
    private static Event.Page rootPage;
    private static String searchId;
    private static boolean rootPageSet;
    private static long pageStartTime;
    private static long lastPageStartTime;

    /**
     * Per instance; set just before createEvent builds a click, barView or ItemPageView event.
     */
    private Event.Item curItem;

    protected boolean viewVisible = false;

    public BaseAnalyticsFragment() {
    }

    private void addCurItem(Event event) {
        if (curItem != null) {
            event.setCurItem(curItem);
        }
    }

    private void addCurPage(Event event) {
        Event.Page curPage = getCurPage2();
        if (curPage != null) {
            event.setCurPage(curPage);
        }
    }

    private void addPreItem(Event event) {
        if (preItem != null) {
            event.setPreItem(preItem);
        }
    }

    private void addPrePage(Event event) {
        if (prePage != null) {
            event.setPrePage(prePage);
        }
    }

    private void addRootItem(Event event) {
        if (rootItem != null) {
            event.setRootItem(rootItem);
        }
    }

    private void addRootPage(Event event) {
        if (rootPage != null) {
            event.setRootPage(rootPage);
        }
    }

    private void addSearchId(Event event) {
        String searchId = BaseAnalyticsFragment.searchId;
        if (!TextUtils.isEmpty(searchId)) {
            event.setSearchId(searchId);
        }
    }

    /**
     * Both timestamps get the same moment, so the next PageView measures the previous page's
     * duration from here.
     */
    public static void markPageStart() {
        pageStartTime = System.currentTimeMillis();
        lastPageStartTime = System.currentTimeMillis();
    }

    private void setCurItem2(Event.Item item) {
        curItem = item;
    }

    /**
     * Built by the ItemPageView branch, which sends it with service id "PageView" but also
     * attaches the current item.
     */
    private Event createItemPageViewEvent(Event.Item item) {

        setCurItem2(item);
        return createEvent("ItemPageView");
    }

    protected Event.Item getRootItem() {
        return rootItem;
    }

    protected Event.Page getRootPage() {
        return rootPage;
    }

    /**
     * Runs later through postTask, and only for child fragments that still have a view and whose
     * visibility really changes; becoming visible resumes only if neither this view nor a parent
     * is stopped.
     */
    protected void updateViewVisible(final boolean viewVisible) {
        postTask(new Runnable() {
            @Override
            public void run() {
                if (!isChildFragment() || getView() == null
                        || BaseAnalyticsFragment.this.viewVisible == viewVisible) return;
                BaseAnalyticsFragment.this.viewVisible = viewVisible;
                if (viewVisible) {
                    if (!isViewStoppedWithParents()) {
                        onResumeView();
                    }
                } else {
                    onPauseView();
                }
            }
        });
    }

    protected void setRootItem(Event.Item item) {
        rootItem = item;
    }

    protected void setSearchId(String searchId) {
        BaseAnalyticsFragment.searchId = searchId;
    }

    protected void sendBarViewEvent(Event.Item item) {

        createBarViewEvent(item).send();
    }

    protected void sendClickEvent(Event.Item item) {
        createClickEvent(item).send();
    }

    protected void sendClickEvent(String itemName) {
        createClickEvent(itemName).send();
    }

    protected void sendItemPageViewEvent(Event.Item item) {
        createItemPageViewEvent(item).send();
    }

    public void setPageId2(String pageId) {
        // Does nothing until a PageView has set a root page.
        if (rootPage != null) rootPage.setPageId(pageId);
    }

    @Override
    public boolean onBackPressed() {
        sendClickEvent("return");
        // The next PageView reports "return" as the item that led to it.
        preItem = new Event.Item().setItem("return");
        return super.onBackPressed();
    }

    @Override
    public void onDestroyView() {
        boolean viewStopped = this.isViewStopped();
        // Only a top-level fragment whose view was not stopped records when it was left; child
        // fragments don't.
        if (!isChildFragment() && !viewStopped) {
            // 记录离开页面的时间
            lastPageStartTime = System.currentTimeMillis();
        }

        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onResumeView() {
        super.onResumeView();
        // Subclasses can return false to stop page views while still tracking visibility.
        if (!isPageViewEnabled()) return;
        this.viewVisible = true;
        sendPageView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A child fragment that is already visible when its view is created gets its visibility
        // pass here.
        if (getUserVisibleHint() && isChildFragment()) updateViewVisible(true);
        pageStartTime = System.currentTimeMillis();
    }

    protected Event createEvent(String serviceId) {

        Event event = new Event();
        event.setServiceId(serviceId);

        // Attaches context first, then shifts the static state for the next PageView.
        if (serviceId.equals("PageView")) {

            addCurPage(event);
            addPrePage(event);
            addPreItem(event);
            addSearchId(event);
            if (prePage != null) {
                // The earlier mark wins: pageStartTime 10000, lastPageStartTime 4000 and now 16500
                // give (16500 - 4000) / 1000 = 12 seconds, cut down by integer division.
                long mark = Math.min(pageStartTime, lastPageStartTime);
                long prePageDuration = (System.currentTimeMillis() - mark) / 1000;
                event.setPrePageDuration(prePageDuration);
            }

            // rootPageSet still holds the previous PageView's answer; if that page had a default
            // root page, the page and item that led here become the root.
            if (rootPageSet) {
                rootPage = prePage;
                rootItem = preItem;

                // 来自播控条的rootItem不记录
                if (rootItem != null && rootItem.getModule() != null && rootItem.getModule().equals("main-play-bar")) {
                    rootItem = null;
                }
            }
            // The current page becomes prePage for the next PageView, and preItem is cleared so a
            // page view with no click before it reports no item.
            prePage = getCurPage2();

            rootPageSet = getDefaultRootPage() != null;
            preItem = null;

            // Added after the shift, so the event carries the updated root.
            addRootPage(event);
            addRootItem(event);

        } else if (serviceId.equals("click")) {

            addCurPage(event);
            addCurItem(event);
            addRootPage(event);
            // The default root page fills in for this event only; the static rootPage stays null.
            if (rootPage == null && getDefaultRootPage() != null) event.setRootPage(getDefaultRootPage());
            addRootItem(event);
            addSearchId(event);
            // 按钮事件发生时，当前的Item应该为下一个事件的preItem
            preItem = curItem;

        } else if (serviceId.equals("ItemPageView")) {

            event.setServiceId("PageView");
            addCurPage(event);
            addCurItem(event);
            addRootPage(event);
            if (rootPage == null && getDefaultRootPage() != null) event.setRootPage(getDefaultRootPage());
            addRootItem(event);
            addSearchId(event);
            // 按钮事件发生时，当前的Item应该为下一个事件的preItem
            preItem = curItem;

        } else if (serviceId.equals("barView")) {

            event.setServiceId("barView");
            addCurPage(event);
            addCurItem(event);
            addRootPage(event);
            if (rootPage == null && getDefaultRootPage() != null) event.setRootPage(getDefaultRootPage());
            addRootItem(event);
            addSearchId(event);
            // 按钮事件发生时，当前的Item应该为下一个事件的preItem
            preItem = curItem;

        } else if (serviceId.equals("premissionChange")) {

        } else if (serviceId.equals("dialog")) {

        } else if (serviceId.equals("loginSusseed")) {

        } else if (serviceId.equals("played")) {

            // Played events carry only the root context and search id.
            addRootPage(event);
            addSearchId(event);
            addRootItem(event);
        } else {
            // Any service id not listed above throws.
            throw new IllegalArgumentException("wrong serviceId!");
        }

        return event;
    }

    protected Event createBarViewEvent(Event.Item item) {

        setCurItem2(item);
        return createEvent("barView");
    }

    public Event createClickEvent(Event.Item item) {

        setCurItem2(item);
        return createEvent("click");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isChildFragment()) return;
        if (isVisibleToUser) {
            updateViewVisible(true);
        } else {
            updateViewVisible(false);
        }
    }

    /**
     * The item goes through createClickEvent(item), which stores it as curItem, before the click
     * event returned here is built.
     */
    public Event createClickEvent(String name) {
        Event.Item item = new Event.Item().setItem(name);
        createClickEvent(item);
        return createEvent("click");
    }

    protected boolean isPageViewEnabled() {
        return true;
    }

    protected void sendPageView() {
        sendPageView(false);
    }

    protected void sendPageView(boolean isSamePage) {
        sendPageView(isSamePage, null);
    }

    protected void sendPageView(boolean isSamePage, Map<String, Object> extras) {
        // With the base getCurPage2 returning null, nothing is sent unless a subclass supplies a
        // page.
        if (getCurPage2() == null) return;
        Event event = createEvent("PageView");
        if (extras != null) {
            for (Map.Entry<String, Object> entry : extras.entrySet()) {
                event.setProp(entry.getKey(), entry.getValue());
            }
        }

        event.send();

        // With pageStartTime 5000 and a same-page view at 9000, lastPageStartTime keeps 5000, so
        // the next duration still counts from the first view of the page.
        lastPageStartTime = isSamePage ? pageStartTime : System.currentTimeMillis();

        pageStartTime = System.currentTimeMillis();
    }

    /**
     * Null here; subclasses override to name their page.
     */
    public Event.Page getCurPage2() {
        return null;
    }

    /**
     * A non-null value makes the next PageView turn the page it came from into the root.
     */
    public Event.Page getDefaultRootPage() {
        return null;
    }

}
