/*
 * Base fragment that builds and sends analytics Events for page views and clicks. Subclasses
 * return the current page from scheduleStateUpdate and, if they act as a root, a root page from
 * setupLayoutTransition; both default to null, in which case no page view is sent. Static fields
 * shared by every instance carry the previous page, previous clicked item, root page and item,
 * search id and page timing from one event to the next, so events must be created in screen order.
 * Nested fragments turn visibility hints into onResumeView or onPauseView through a posted
 * VisibilityChangeTask, and onResumeView sends the page view.
 */
package com.ximalaya.ting.kid;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.analytics.Event.Item;
import com.ximalaya.ting.kid.analytics.Event.Page;

import java.util.Map;

public abstract class AnalyticFragment extends AppBaseFragment {
    /**
     * Page of the last PageView built by any instance; it becomes the next PageView's previous
     * page.
     */
    private static Event.Page prePage;
    /**
     * True when the fragment of the last PageView declared a root page; the next PageView then
     * promotes prePage and preItem to root page and root item.
     */
    private static boolean hasRootPage = false;
    private static Event.Page rootPage;
    /**
     * Item clicked since the last PageView; each PageView reports and then clears it.
     */
    private static Event.Item preItem;
    /**
     * Per-instance item of the click or view event being built.
     */
    private Event.Item curItem;
    private static Event.Item rootItem;
    /**
     * Static although set through an instance method, so one search id applies to events from
     * every fragment.
     */
    private static String searchId;
    private static long pageEndTime;
    private static long pageStartTime;

    /**
     * Set true each time onResumeView sends a page view; nothing here resets it.
     */
    protected boolean pageViewSent = false;

    /**
     * Whether this nested fragment is shown to the user, as VisibilityChangeTask last set it.
     */
    private boolean viewVisible = false;

    public AnalyticFragment() {
    }

    /**
     * Current page of this fragment; null suppresses page views and leaves events without a
     * current page.
     */
    public Page scheduleStateUpdate() {
        return null;
    }

    /**
     * Non-null marks this fragment as a root, whose page becomes the root page of screens opened
     * from it.
     */
    public Event.Page setupLayoutTransition() {
        return null;
    }

    public Page getRootPage() {
        return rootPage;
    }

    public void sendClick(Item item) {
        createClickEvent(item).send();
    }

    protected void sendPageViewOnResume() {
        sendPageView(false);
    }

    private void setCurItem2(Item item) {
        curItem = item;
    }

    public void sendItemClick(String itemName) {
        Event event = createItemClickEvent(itemName);
        event.send();
    }

    /**
     * createClickEvent is called only to set curItem and preItem; the returned click event is then
     * built again from that same state.
     */
    public Event createItemClickEvent(String itemName) {
        Item item = new Item().setItem(itemName);
        createClickEvent(item);
        return createEvent("click");
    }

    /**
     * Returns the shared root item.
     */
    public Event.Item applyStatusBarColor() {
        return rootItem;
    }

    public Event createClickEvent(Event.Item item) {
        setCurItem2(item);
        return createEvent("click");
    }

    @Override
    public void onDestroyView() {
        // Only a top-level fragment whose view is not stopped stamps the page end time.
        if (!isChildFragment() && !isViewStopped()) {
            pageEndTime = System.currentTimeMillis();
        }
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A nested fragment already visible when its view is created posts a visible change, so it
        // resumes without waiting for another hint.
        if (getUserVisibleHint()) {
            if (isChildFragment()) setHiddenState(true);
        }
        pageStartTime = System.currentTimeMillis();
    }

    /**
     * True means visible. The change is posted rather than applied at once, and
     * VisibilityChangeTask drops repeats, so posting the same state twice runs onResumeView once.
     */
    protected void setHiddenState(boolean b) {
        postTask(new VisibilityChangeTask(this, b));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // 只针对嵌套 fragment 进行处理
        if (!isChildFragment()) return;

        if (isVisibleToUser) {
            setHiddenState(true);
        } else {
            setHiddenState(false);
        }
    }

    /**
     * Builds an event for one of eight service ids, attaching shared context by type. For PageView
     * the previous page and item are attached before the static state moves on to this fragment;
     * root fields are updated after, then attached. Example: root fragment A sends a PageView and
     * a click on A sets preItem; B's PageView then reports A as previous page and, since
     * hasRootPage is true, makes A the root page and the clicked item the root item.
     */
    protected Event createEvent(String serviceId) {
        Event event = new Event();
        event.setServiceId(serviceId);
        if (serviceId.equals("PageView")) {
            attachCurPage(event);
            attachPrePage(event);
            attachPreItem(event);
            attachSearchId(event);

            if (prePage != null) {
                // Seconds since the earlier of the two stamps, e.g. start 10000, end 12000, now
                // 15000 gives (15000 - 10000) / 1000 = 5.
                event.setPrePageDuration((System.currentTimeMillis() - Math.min(pageStartTime, pageEndTime)) / 1000);
            }

            if (hasRootPage) {
                rootPage = prePage;
                rootItem = preItem;
                // An item from the main-play-bar module is not kept as root item.
                if (rootItem != null && rootItem.getModule() != null && rootItem.getModule().equals("main-play-bar")) {
                    rootItem = null;
                }
            }
            // This fragment becomes the previous page for the next PageView, and preItem is
            // cleared.
            prePage = scheduleStateUpdate();
            hasRootPage = setupLayoutTransition() != null;
            preItem = null;

            attachRootPage(event);
            attachRootItem(event);

        } else if (serviceId.equals("click")) {
            attachCurPage(event);
            attachCurItem(event);
            attachRootPage(event);
            // With no shared root page yet, a click falls back to this fragment's own root page if
            // it has one.
            if (rootPage == null && setupLayoutTransition() != null) {
                event.setRootPage(setupLayoutTransition());
            }
            attachRootItem(event);
            attachSearchId(event);
            // The clicked item becomes the previous item reported by the next PageView.
            preItem = curItem;


        } else if (serviceId.equals("ItemPageView")) {
            // Reported under the PageView service id but built like a click, leaving prePage, root
            // state and times unchanged.
            event.setServiceId("PageView");
            attachCurPage(event);
            attachCurItem(event);
            attachRootPage(event);
            if (rootPage == null && setupLayoutTransition() != null) {
                event.setRootPage(setupLayoutTransition());
            }
            attachRootItem(event);
            attachSearchId(event);
            preItem = curItem;

        } else if (serviceId.equals("barView")) {
            event.setServiceId("barView");
            attachCurPage(event);
            attachCurItem(event);
            attachRootPage(event);
            if (rootPage == null && setupLayoutTransition() != null) {
                event.setRootPage(setupLayoutTransition());
            }
            attachRootItem(event);
            attachSearchId(event);
            preItem = curItem;

        } else if (serviceId.equals("loginSusseed")) {

        } else if (serviceId.equals("played")) {
            // Played events carry only root page, search id and root item.
            attachRootPage(event);
            attachSearchId(event);
            attachRootItem(event);

        } else if (serviceId.equals("premissionChange")) {

        } else if (serviceId.equals("dialog")) {

        } else {
            // Unknown service ids throw; loginSusseed, premissionChange and dialog events carry
            // only their service id.
            throw new IllegalArgumentException("wrong serviceId!");
        }
        return event;
    }

    private void attachPreItem(Event event) {
        if (preItem != null) {
            event.setPreItem(preItem);
        }
    }

    private void attachSearchId(Event event) {
        if (!TextUtils.isEmpty(searchId)) {
            event.setSearchId(searchId);
        }
    }

    /**
     * Both stamps equal now, so the next previous-page duration counts from this call.
     */
    public static void resetPageTimes() {
        pageStartTime = System.currentTimeMillis();
        pageEndTime = System.currentTimeMillis();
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

        // Subclasses may override shouldSendPageView to skip this; otherwise every view resume
        // sends a page view.
        if (!shouldSendPageView()) {
            return;
        }
        pageViewSent = true;
        sendPageViewOnResume();
    }

    @Override
    public boolean onBackPressed() {
        // The click sets "return" as curItem and preItem; preItem is then replaced with a fresh
        // return item, so the next PageView reports return as its previous item.
        sendItemClick("return");
        preItem =  new Event.Item().setItem("return");
        return super.onBackPressed();
    }

    protected void sendPageView(boolean clearRootPage) {
        sendPageViewWithProps(clearRootPage, null);
    }

    protected void sendItemPageView(Event.Item item) {
        createItemPageViewEvent(item).send();
    }

    private Event createItemPageViewEvent(Item item) {
        setCurItem2(item);
        return createEvent("ItemPageView");
    }

    protected void sendBarView(Event.Item item) {
        createBarViewEvent(item).send();
    }

    protected Event createBarViewEvent(Event.Item item) {
        setCurItem2(item);
        return createEvent("barView");
    }

    public void setSearchId(String searchId) {
        this.searchId = searchId;
    }

    /**
     * Returns without sending or touching times when there is no current page; props are copied
     * onto the built event before sending. With clearRootPage the end stamp takes the start of the
     * page just reported, so the next duration counts from there: start 10000, view at 20000, next
     * view at 26000 gives (26000 - 10000) / 1000 = 16.
     */
    protected void sendPageViewWithProps(boolean clearRootPage, Map<String, Object> pageViewEventProps) {
        Page curPage = scheduleStateUpdate();
        if (curPage == null) {
            return;
        }

        Event agPageView = createEvent("PageView");

        if (pageViewEventProps != null) {
            for (Map.Entry<String, Object> entry : pageViewEventProps.entrySet()) {
                agPageView.setProp(entry.getKey(), entry.getValue());
            }
        }

        agPageView.send();

        if (clearRootPage) {
            AnalyticFragment.pageEndTime = pageStartTime;
        }
        pageStartTime = System.currentTimeMillis();

    }

    /**
     * 需要设置rootpage的时候使用
     *
     * @param id
     */
    public void setRootPageId(String id) {
        // Changes the id of the shared root page; does nothing before any root page exists.
        if (rootPage != null) {
            rootPage.setPageId(id);
        }
    }

    protected boolean shouldSendPageView() {
        return true;
    }

    private void attachCurItem(Event event) {
        if (curItem != null) {
            event.setCurItem(curItem);
        }
    }

    private void attachRootItem(Event event) {
        if (rootItem != null) {
            event.setRootItem(rootItem);
        }
    }

    private void attachPrePage(Event event) {
        if (prePage != null) {
            event.setPrePage(prePage);
        }
    }

    private void attachRootPage(Event event) {
        if (rootPage != null) {
            event.setRootPage(rootPage);
        }
    }

    private void attachCurPage(Event event) {
        // scheduleStateUpdate is called again for each event, so the page reflects the fragment's
        // state when the event is built.
        Page p = scheduleStateUpdate();
        if (p != null) {
            event.setCurPage(p);
        }
    }

    /**
     * Replaces the shared root item until a PageView following a root page overwrites it.
     */
    public void setRootItem(Item item) {
        rootItem = item;
    }

    /**
     * Acts only for a nested fragment that still has a view and whose visibility changed. Becoming
     * visible resumes its view unless a parent is stopped; becoming hidden pauses it.
     */
    private static class VisibilityChangeTask implements Runnable {

        private final AnalyticFragment fragment;
        private final boolean visible;

        VisibilityChangeTask(AnalyticFragment fragment, boolean visible) {
            this.fragment = fragment;
            this.visible = visible;
        }

        @Override
        public void run() {
            // Skips top-level fragments, a view already destroyed when the task runs, and a state
            // equal to the last one applied.
            if (!fragment.isChildFragment() || fragment.getView() == null
                    || fragment.viewVisible == visible) {
                return;
            }
            fragment.viewVisible = visible;
            if (visible) {
                if (!fragment.isViewStoppedWithParents()) {
                    fragment.onResumeView();
                }
            } else {
                fragment.onPauseView();
            }
        }
    }
}
