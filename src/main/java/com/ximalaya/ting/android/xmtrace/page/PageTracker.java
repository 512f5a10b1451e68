/*
 * Tracks which fragment page is on screen and stamps analytics upload events with that page's
 * trace ids, source and page id. Fragment lifecycle callbacks (resume, pause, visibility) update
 * the showing flags, decide whether to start a new PageInfo or restore an earlier one, and set
 * currentPage. updateClickTrace and updateUploadTrace record the pending click, trace id and ubt
 * source on currentPage.traceInfo. fillEventPageInfo, fillEventFromPage and recordPageView copy a
 * page's trace fields into outgoing events, and recordMetaPage binds an event's metaId to a page
 * name so later events with that metaId resolve to the same page. pageInfoMap, pageStack,
 * pendingPages and currentPage are shared by all of these, and only some methods are synchronized
 * on the instance.
 */
package com.ximalaya.ting.android.xmtrace.page;

import android.app.Activity;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.ximalaya.ting.android.xmtrace.AutoTraceHelper;
import com.ximalaya.ting.android.xmtrace.TraceConfigManager;
import com.ximalaya.ting.android.xmtrace.model.ConfigDataModel;
import com.ximalaya.ting.android.xmtrace.model.ConfigModel;
import com.ximalaya.ting.android.xmtrace.model.Event;
import com.ximalaya.ting.android.xmtrace.model.PageInfo;
import com.ximalaya.ting.android.xmtrace.model.PageTraceInfo;
import com.ximalaya.ting.android.xmtrace.model.ResouceModel;
import com.ximalaya.ting.android.xmtrace.model.UbtSourceModel;
import com.ximalaya.ting.android.xmtrace.model.UploadEvent;
import com.ximalaya.ting.android.xmtrace.util.ErrorLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PageTracker {

    /**
     * 页面信息缓存
     */
    private Map<String, PageInfo> pageInfoMap = new ConcurrentHashMap<>();

    /**
     * Pages in arrival order, with the newest at the tail: pushPage appends, getLast gives the
     * most recent page, and lookups scan from the tail downwards.
     */
    private LinkedList<PageInfo> pageStack = new LinkedList<>();

    /**
     * Activity对应的待绑定页面
     */
    private HashMap<String, PageInfo> pendingPages = new HashMap<>();

    /**
     * 正在展示的页面
     */
    private PageInfo currentPage = new PageInfo();

    /**
     * metaId与页面的绑定关系
     */
    private SparseArray<String> metaIdPageNames = new SparseArray<>();
    /**
     * Reverse index of metaIdPageNames: page name to every metaId recorded for it, so
     * removePageMetaIds can find the bindings to drop.
     */
    private HashMap<String, HashSet<Integer>> pageMetaIds = new HashMap<>();

    /**
     * Fragment class name to the page key last seen for that class; when a different instance of
     * the class resumes, the old key's page cache is removed.
     */
    private HashMap<String, String> fragmentPageNames = new HashMap<>();

    /**
     * -1 means no pending-page timer is running; onFragmentResumed starts the timer, drops the
     * pending page once more than 1000 ms have passed, and savePendingActivityPage resets it.
     */
    private long activityResumeTime = -1;

    /**
     * PageIdSource page id to its PageTraceInfo, so a custom-trace fragment can get its earlier
     * trace state back when it resumes with pendingTrace set.
     */
    private ConcurrentHashMap<String, PageTraceInfo> pageTraceInfos = new ConcurrentHashMap<>();
    /**
     * Classes of tail pages that pushPage discarded because they had neither a pageview nor a
     * virtual flag.
     */
    private HashSet<Class> seenClasses = new HashSet<>();

    /**
     * MetaIds whose upload events may be promoted to ubt sources in updateUploadTrace; while this
     * is null, no promotion happens.
     */
    private HashSet<Integer> ubtSourceMetaIds;
    /**
     * Read and cleared only in onFragmentResumed: when it is true and the fragment is a
     * custom-trace fragment, the stored PageTraceInfo is reused instead of starting a new page.
     */
    private boolean pendingTrace;

    /**
     * Client time of the last click that produced a ubt source; a click without a source less than
     * 100 ms later may not overwrite nextUbtSource.
     */
    private long lastClickTime = 0;

    /**
     * 标记Fragment页面的展示状态
     *
     * @param fragment 需要标记的fragment
     * @param show     是否展示
     */
    private void setFragmentShowing(Fragment fragment, boolean show) {
        if (fragment == null) {
            return;
        }

        String name = getPageKey(fragment);
        setPageShowing(name, show);
    }

    /**
     * 标记页面的展示状态
     *
     * @param name 需要标记的页面
     * @param show 是否展示
     */
    private void setPageShowing(String name, boolean show) {
        if (name == null) {
            return;
        }

        // Names that have no cached PageInfo are ignored, so showing state exists only for pages
        // already in pageInfoMap.
        PageInfo pageInfo = pageInfoMap.get(name);
        if (pageInfo != null) {
            pageInfo.isShowing = show;
        }
    }

    /**
     * 判断页面是否需要创建新的PageInfo
     */
    private boolean shouldStartPage(PageInfo pageInfo) {
        // Returns true when a new PageInfo has to be created. With no cached info it always
        // creates one. A cached top-level page (not isFromSingleton) is always reused. A cached
        // child page is recreated if there is no current page name, if the current page is itself
        // a child, or if the current page is showing; it is reused only when the current page is a
        // top-level page that is hidden or not in the map.
        if (pageInfo == null) {
            return true;
        }

        if (!pageInfo.isFromSingleton) {
            return false;
        }

        String name = currentPage.pageName;
        if (name == null) {
            return true;
        }

        PageInfo currPageInfo = pageInfoMap.get(name);
        if (currPageInfo != null && currPageInfo.isFromSingleton) {
            return true;
        }

        if (!isPageShowing(currPageInfo)) {
            return false;
        }
        return true;
    }

    private static boolean isTraceOrClickMetaId(int metaId) {
        return ConfigDataModel.traceMetaIdMap.containsKey(metaId)
                || ConfigDataModel.clickMetaIdMap.containsKey(metaId);
    }

    /**
     * Returns null unless a resource config exists for the event's metaId and its metaId matches.
     * Only the keys listed in the resource's attrs are copied from the event properties. Example:
     * attrs [a, b] and props {a:"1", c:"x"} give props {a:"1"}. With no props or no attrs, the
     * source keeps null props. Property values must be Strings, or the cast throws.
     */
    private static UbtSourceModel buildUbtSource(Event event) {
        UbtSourceModel ubtSource = null;

        if (event == null) {
            return ubtSource;
        }

        if (event.trackEvent == null) {
            return ubtSource;
        }

        ResouceModel resouceModel = ConfigDataModel.gResoucesMap.get(event.trackEvent.metaId);
        if (resouceModel == null || resouceModel.metaId != event.trackEvent.metaId) {
            return ubtSource;
        }
        Map props = event.getProperties();
        List<String> attrs = resouceModel.attrs;
        ubtSource = new UbtSourceModel();
        ubtSource.metaId = event.trackEvent.metaId;
        if (props != null && attrs != null && !attrs.isEmpty()) {
            ubtSource.props = new HashMap<>(8);
            for (String key : attrs) {
                String value = (String) props.get(key);
                if (value != null) {
                    ubtSource.props.put(key, value);
                }
            }
        }
        return ubtSource;
    }

    /**
     * An event already flagged isUbtSource is taken whole, keeping its props map reference and
     * shouldClearPrevSource. Any other event goes through the same resource-config filtering as
     * buildUbtSource.
     */
    private static UbtSourceModel buildUbtSourceFromUpload(UploadEvent event) {
        if (event.isUbtSource) {
            UbtSourceModel ubtSource = new UbtSourceModel();
            ubtSource.metaId = event.metaId;
            ubtSource.props = event.props;
            ubtSource.shouldClearPrevSource = event.shouldClearPrevSource;
            return ubtSource;
        }

        UbtSourceModel ubtSource = null;
        ResouceModel resouceModel = ConfigDataModel.gResoucesMap.get(event.metaId);
        if (resouceModel == null || resouceModel.metaId != event.metaId) {
            return ubtSource;
        }
        Map<String, String> props = event.props;
        List<String> attrs = resouceModel.attrs;
        ubtSource = new UbtSourceModel();
        ubtSource.metaId = event.metaId;
        if (props != null && attrs != null && !attrs.isEmpty()) {
            ubtSource.props = new HashMap<>(8);
            for (String key : attrs) {
                String value = props.get(key);
                if (value != null) {
                    ubtSource.props.put(key, value);
                }
            }
        }
        return ubtSource;
    }

    /**
     * 获取页面的唯一标识
     *
     * @param page 需要获取唯一标识的页面
     * @return 页面的唯一标识
     */
    private String getPageKey(Object page) {
        if (page == null) {
            return null;
        }

        // isNamedPage returns false, so keys come from ErrorLogger.getObjectKey rather than the
        // class name.
        if (isNamedPage(page)) {
            return page.getClass().getName();
        } else {
            return ErrorLogger.getObjectKey(page);
        }
    }

    /**
     * 判断是否是需要唯一的页面
     */
    private boolean isNamedPage(Object page) {
        return false;
    }

    /**
     * 查找PageInfo
     */
    private synchronized PageInfo findPageInfo(String name) {
        // Looks up the page saved for an activity. A non-virtual pending page is returned as is.
        // For a virtual one, it finds that page's last position in a snapshot of pageStack and
        // returns the nearest virtual page below it. It returns null if the page is not on the
        // stack, no earlier virtual page exists, or the snapshot copy fails and leaves the list
        // empty.
        PageInfo pageInfo = pendingPages.get(name);
        if (pageInfo == null) {
            return pageInfo;
        }

        if (pageInfo.isVirtual) {
            // 虚拟页面
            List<PageInfo> stacks = new ArrayList<>();
            try {
                stacks.addAll(pageStack);
            } catch (Exception e) {
                e.printStackTrace();
            }
            int pos = stacks.lastIndexOf(pageInfo);
            if (pos >= 0) {
                for (int index = pos - 1; index >= 0; index--) {
                    PageInfo pageItem = stacks.get(index);
                    if (pageItem != null && pageItem.isVirtual) {
                        return pageItem;
                    }
                }
            }
            pageInfo = null;
        }
        return pageInfo;
    }

    public void setUbtSourceMetaIds(HashSet<Integer> metaIds) {
        // The set is kept as given, so later changes the caller makes to it are seen here.
        this.ubtSourceMetaIds = metaIds;
    }

    public void updateClickTrace(Event event) {
        // Events with no metaId, or arriving while no page is current, leave the pending trace
        // state untouched.
        if (event == null || event.trackEvent == null || event.trackEvent.metaId == 0) {
            return;
        }

        if (currentPage == null || currentPage.pageName == null) {
            return;
        }

        int metaId = event.trackEvent.metaId;
        String currTraceId = null;
        boolean isTrace = isTraceOrClickMetaId(metaId);
        // For a non-click event this block matters only because getTraceId creates and caches a
        // trace id for the metaId in the current page's traceIdMap; for clicks the value is
        // recomputed below.
        if (isTrace) {
            if (event.getProperties() == null
                    || !event.getProperties().containsKey("ubtTraceId")
                    || TextUtils.isEmpty((CharSequence) event.getProperties().get("ubtTraceId"))) {
                // 没有手动指定ubtTraceId，则自动生成
                PageInfo pageInfo = pageInfoMap.get(currentPage.pageName);
                currTraceId = getTraceId(pageInfo, event.trackEvent.metaId);
            }
        }

        if (!"click".equals(event.getServiceId())
                && !"dialogClick".equals(event.getServiceId())) {
            return;
        }

        // The click's metaId is recorded on the current page before any early return below, so it
        // is kept even when the source update is skipped.
        currentPage.traceInfo.nextClick = event.trackEvent.metaId;

        if (isTrace) {
            // 获取点击事件对应的TraceId
            if (event.getProperties() == null) {
                currTraceId = null;
            } else {
                currTraceId = (String) event.getProperties().get("ubtTraceId");
            }
            if (!TextUtils.isEmpty(currTraceId)) {
                // 属性里面直接带id
            } else {
                // 走事件id去生成一份
                PageInfo pageInfo = pageInfoMap.get(currentPage.pageName);
                currTraceId = getTraceId(pageInfo, event.trackEvent.metaId);
            }
        }

        // A click on a metaId that is neither trace nor click-mapped clears any pending trace id.
        currentPage.traceInfo.nextTraceId = isTrace ? currTraceId : null;

        UbtSourceModel ubtSourceModel = buildUbtSource(event);
        // A click carrying a source sets lastClickTime. A sourceless click within 100 ms of it
        // returns here and keeps that source. Example: a sourced click at 1000, then a bare click
        // at 1050 gives 50 < 100, so the source stays; a bare click at 1200 sets nextUbtSource to
        // null.
        if (ubtSourceModel != null) {
            lastClickTime = event.getClientTime();
        } else {
            if ((event.getClientTime() - lastClickTime) < 100) {
                return;
            }
        }
        currentPage.traceInfo.nextUbtSource = ubtSourceModel;
    }

    public void updateUploadTrace(UploadEvent event) {
        if (event == null || event.metaId == 0) {
            return;
        }

        if (currentPage == null) {
            return;
        }

        int metaId = event.metaId;
        String currTraceId = null;
        boolean isTrace = isTraceOrClickMetaId(metaId);

        // Unlike updateClickTrace, a missing page name does not stop the method; it only skips
        // generating a trace id when the event carries no ubtTraceId.
        if (isTrace) {
            currTraceId = event.props == null ? null : event.props.get("ubtTraceId");
            if (TextUtils.isEmpty(currTraceId) && !TextUtils.isEmpty(currentPage.pageName)) {
                PageInfo pageInfo = pageInfoMap.get(currentPage.pageName);
                currTraceId = getEventTraceId(pageInfo, event);
            }
        }

        if ("click".equals(event.serviceId) || "dialogClick".equals(event.serviceId)) {
            currentPage.traceInfo.nextClick = event.metaId;
        }

        // A configured metaId becomes a source only if no source is pending yet and more than 100
        // ms have passed since the last sourced click, so it cannot replace a click's source.
        if (ubtSourceMetaIds != null
                && ubtSourceMetaIds.contains(event.metaId)
                && currentPage.traceInfo.nextUbtSource == null
                && (event.clientTime - lastClickTime) > 100
        ) {
            event.isUbtSource = true;
        }

        if ("click".equals(event.serviceId)
                || "dialogClick".equals(event.serviceId)
                || event.isUbtSource) {
            // shouldClearPrevSource clears the pending trace id even for trace metaIds.
            currentPage.traceInfo.nextTraceId = isTrace && !event.shouldClearPrevSource
                    ? currTraceId
                    : null;

            UbtSourceModel ubtSourceModel = buildUbtSourceFromUpload(event);
            // The 100 ms rule applies only to click events, so a promoted non-click source always
            // sets nextUbtSource.
            if ("click".equals(event.serviceId) || "dialogClick".equals(event.serviceId)) {
                if (ubtSourceModel != null) {
                    lastClickTime = event.clientTime;
                } else {
                    if ((event.clientTime - lastClickTime) < 100) {
                        return;
                    }
                }
            }
            currentPage.traceInfo.nextUbtSource = ubtSourceModel;
        }
    }

    /**
     * 保存Activity的页面信息
     */
    public void savePendingActivityPage(Activity act) {
        if (act == null) {
            return;
        }

        // Saves the page that is current when the activity leaves, under the activity's key, so a
        // fragment of that activity resuming later can restore it instead of starting a new page.
        String name = getPageKey(act);
        pendingPages.put(name, currentPage);

        activityResumeTime = -1;
    }

    /**
     * 清除当前页面的pageTraceId
     */
    public void clearCurrentTraceIds() {
        if (currentPage == null || currentPage.pageName == null) {
            return;
        }

        // Clearing the map makes the next getTraceId call on this page generate fresh UUIDs.
        PageInfo pageInfo = pageInfoMap.get(currentPage.pageName);
        if (pageInfo == null) {
            return;
        }

        if (pageInfo.traceIdMap != null) {
            pageInfo.traceIdMap.clear();
        }
    }

    /**
     * 移除页面信息
     */
    public void removeFragmentPage(Fragment fragment) {
        if (fragment == null) {
            return;
        }

        String key = getPageKey(fragment);
        removePage(key);
    }

    /**
     * Takes trace fields from the page bound to the event's metaId if there is one. Otherwise it
     * uses the newest stack entry whose pageview currPage equals the event's currPage property. An
     * event matching neither, or lacking props or currPage, is left unchanged.
     */
    public synchronized void fillEventFromPage(UploadEvent upload) {
        if (upload == null || upload.props == null) {
            return;
        }

        if (pageStack.size() == 0) {
            return;
        }
        String currPage = upload.props.get("currPage");
        if (currPage == null) {
            return;
        }

        String name = metaIdPageNames.get(upload.metaId);

        if (name != null) {
            PageInfo pageInfo = pageInfoMap.get(name);
            if (pageInfo != null) {
                upload.ubtPrevTraceId = pageInfo.traceInfo.prevTraceId;
                upload.ubtTraceId = pageInfo.traceInfo.currTraceId;
                upload.ubtSource = pageInfo.traceInfo.ubtSource;
                recordMetaPage(upload, pageInfo);
                return;
            }
        }

        for (int i = pageStack.size() - 1; i >= 0; i--) {
            PageInfo pageInfo = pageStack.get(i);
            if (currPage.equals(pageInfo.currPage)) {
                upload.ubtPrevTraceId = pageInfo.traceInfo.prevTraceId;
                upload.ubtTraceId = pageInfo.traceInfo.currTraceId;
                upload.ubtSource = pageInfo.traceInfo.ubtSource;
                recordMetaPage(upload, pageInfo);
                return;
            }
        }
    }

    /**
     * 记录pageview事件，并把当前页面信息写入事件
     */
    public synchronized void recordPageView(UploadEvent upload) {
        if (upload == null || upload.props == null) {
            return;
        }

        if (pageStack.size() == 0) {
            return;
        }
        String currPage = upload.props.get("currPage");
        if (currPage == null) {
            return;
        }

        // The event is recorded before any trace fields are written into it.
        PageViewRecorder.getInstance().record(upload);

        // The stack tail always receives the pageview's currPage; when the metaId is bound to a
        // page, that page receives it too, and its trace fields are the ones copied.
        PageInfo pageInfo = pageStack.getLast();
        pageInfo.currPage = currPage;
        String name = metaIdPageNames.get(upload.metaId);
        if (name != null) {
            pageInfo = pageInfoMap.get(name);
        }
        if (pageInfo == null) {
            pageInfo = pageStack.getLast();
        }
        pageInfo.currPage = currPage;
        upload.ubtPrevTraceId = pageInfo.traceInfo.prevTraceId;
        upload.ubtTraceId = pageInfo.traceInfo.currTraceId;
        upload.ubtSource = pageInfo.traceInfo.ubtSource;
        if (pageInfo != null && !TextUtils.isEmpty(pageInfo.newPageId)) {
            upload.props.put("newPageId", pageInfo.newPageId);
        }
        // Pageview is in pageServiceIds, so this binds the metaId to the page whose fields were
        // just used.
        recordMetaPage(upload, pageInfo);
    }

    public synchronized void pushPage(Object page) {
        if (page == null || !(page instanceof PageInfo)) {
            return;
        }
        PageInfo pageInfo = (PageInfo) page;

        String name = pageInfo.pageName;

        // A top-level page whose name is already on the stack is not pushed again. Everything
        // above its newest match is popped, and popped virtual pages are also dropped from
        // pageInfoMap. Example: stack [A, B, C] and pushing a page named A leaves [A]. Child pages
        // skip this check and may appear more than once.
        if (!pageInfo.isFromSingleton) {
            boolean repeated = false;
            // 如果栈中已经存在了当前页面，移除其之后的所有元素

            int pos = -1;
            for (int i = pageStack.size() - 1; i >= 0; i--) {
                PageInfo item = pageStack.get(i);
                if (item.pageName.equals(name)) {
                    // 命中
                    pos = i;
                    break;
                }
            }
            if (pos >= 0) {
                // 清除pos位置之后的所有元素
                while (pageStack.size() > (pos + 1)) {
                    PageInfo pageItem = pageStack.removeLast();
                    if (pageItem != null && pageItem.isVirtual) {
                        // 需要去掉pageInfoMap里的缓存
                        if (pageItem.pageName != null) {
                            pageInfoMap.remove(pageItem.pageName);
                        }
                    }
                }
                repeated = true;
            }

            if (repeated) {
                return;
            }
        }

        // 移除栈尾既不是虚拟页面也没有pageview的页面
        while (pageStack.size() != 0) {
            if (pageInfo.isVirtual) {
                break;
            }
            PageInfo tail = pageStack.getLast();
            if (tail.isVirtual || tail.currPage != null) {
                // 存在虚拟页面，或者已经存在pageview事件了
                // 不能移除
                break;
            }
            // 没有虚拟页面也没有pageview，直接删除该页面
            pageStack.remove(tail);
            if (tail.clazz != null) {
                seenClasses.add(tail.clazz);
            }
        }

        pageStack.add(pageInfo);
    }

    public void fillEventPageInfo(UploadEvent upload) {
        // Starts from the metaId-bound page or the stack tail, and falls back to currentPage when
        // that page has no pageview or shares currentPage's pageview.
        PageInfo pageInfo = getPageByMetaId(upload.metaId);
        if (currentPage != null) {
            if (pageInfo == null || pageInfo.currPage == null) {
                // 没有找到绑定的pageInfo或者没有pageview事件
                pageInfo = currentPage;
            } else if (pageInfo.currPage.equals(currentPage.currPage)) {
                // pageview相同的，以最新为准
                pageInfo = currentPage;
            }
        }

        if (pageInfo == null) {
            return;
        }
        if (pageInfo.pageName == null) {
            return;
        }

        boolean isTrace = isTraceOrClickMetaId(upload.metaId);
        String nextTraceId = pageInfo.traceInfo.currTraceId;
        String prevTraceId = pageInfo.traceInfo.prevTraceId;

        // For trace metaIds the page's trace id moves back one slot and the event's id becomes
        // current. Example: page currTraceId t1 and event id t2 give ubtPrevTraceId t1 and
        // ubtTraceId t2.
        if (isTrace) {
            String eventTraceId = getEventTraceId(pageInfoMap.get(pageInfo.pageName), upload);
            prevTraceId = nextTraceId;
            nextTraceId = eventTraceId;
        }

        List<UploadEvent.PropsM> propsM = upload.propsM;
        // Each batched item keeps its own ubtTraceId if set, and only the top-level prev id is
        // written.
        if (propsM != null) {
            for (UploadEvent.PropsM item : propsM) {
                if (item.ubtTraceId == null) {
                    item.ubtTraceId = nextTraceId;
                }
            }
        } else {
            upload.ubtTraceId = nextTraceId;
        }
        upload.ubtPrevTraceId = prevTraceId;

        if (!"slipPage".equals(upload.serviceId)) {
            upload.ubtSource = pageInfo.traceInfo.ubtSource;
        }

        recordMetaPage(upload, pageInfo);

        // The newPageId is taken from getCurrentNewPageId, which may differ from
        // currentPage.newPageId when the current page has no pageview yet.
        if ("slipPage".equals(upload.serviceId) || "click".equals(upload.serviceId)) {
            if (currentPage != null && !TextUtils.isEmpty(currentPage.newPageId)) {
                upload.props.put("newPageId", getCurrentNewPageId());
            }
        }
    }

    public void onFragmentVisibilityChanged(Fragment fragment, boolean visible) {
        if (fragment == null) {
            return;
        }
        // Becoming visible runs the full resume logic; becoming hidden only clears the showing
        // flag.
        if (!visible) {
            setFragmentShowing(fragment, false);
        } else {
            onFragmentResumed(fragment);
        }
    }

    public synchronized void onFragmentResumed(Fragment fragment) {
        if (fragment == null) {
            return;
        }

        if (seenClasses.contains(fragment.getClass())) {

        }

        String activityName = getPageKey(fragment.getActivity());

        String pageName = getPageKey(fragment);
        View rootView = fragment.getView();
        String fragmentName = fragment.getClass().getName();
        // A new instance of a fragment class with a different key evicts the previous key's page
        // cache. This bookkeeping runs even when the fragment has no root view.
        String oldPageName = fragmentPageNames.get(fragmentName);
        if (oldPageName != null && !TextUtils.equals(oldPageName, pageName)) {
            // 当前页面和老的页面不是同一个了，清除老页面缓存
            TraceConfigManager.getInstance().removePageCache(oldPageName);
        }
        fragmentPageNames.put(fragmentName, pageName);
        if (rootView == null) {
            return;
        }

        // A PageInfo already bound to the root view wins. Otherwise the cached one is bound, which
        // may be null when the page is new.
        PageInfo pageInfo = AutoTraceHelper.getPageInfo(fragment.getView());
        if (pageInfo == null) {
            pageInfo = pageInfoMap.get(pageName);
            AutoTraceHelper.bindPageInfo(fragment.getView(), pageInfo);
        }

        // Activity的待绑定页面最多保留1秒，超过1秒则丢弃
        if (pendingPages.containsKey(activityName)) {
            if (activityResumeTime == -1) {
                activityResumeTime = System.currentTimeMillis();
            } else {
                long interval = System.currentTimeMillis() - activityResumeTime;
                if (interval > 1000) {
                    // 1秒内activity都没回来，丢弃
                    pendingPages.remove(activityName);
                    activityResumeTime = -1;
                }
            }
        }

        boolean newOnResume;
        // If the activity has a pending page and this fragment already has a PageInfo, the pending
        // page is restored and the method returns without starting a page or touching page ids.
        // The restore happens only when findPageInfo finds nothing else or finds this same page. A
        // currentPage still marked newOnResume is kept once, with the flag cleared, instead of
        // being replaced. With a pending page but no PageInfo, the new page is marked newOnResume.
        if (pendingPages.containsKey(activityName)) {
            if (pageInfo != null) {
                // 当前fragment已经有缓存PageInfo，不允许二次相同绑定

                PageInfo otherPage = findPageInfo(activityName);
                if (otherPage == null || pageName.equals(otherPage.pageName)) {
                    // 找不到可替换的PageInfo，或者相互绑定
                    PageInfo removedActivity = pendingPages.remove(activityName);

                    if (currentPage != null && currentPage.newOnResume) {
                        currentPage.newOnResume = false;
                    } else {
                        currentPage = removedActivity;
                    }
                }
                setFragmentShowing(fragment, true);
                return;
            }
            newOnResume = true;
        } else {
            newOnResume = false;
        }

        // A page id is refreshed when the page is unknown or already had a pageview. A child
        // fragment looks down the stack for the newest page with a pageview: a child page there
        // means no new id, a top-level one means a new id only if it is showing, and no such page
        // means a new id. A top-level fragment always pushes.
        if (!pageInfoMap.containsKey(pageName) || !TextUtils.isEmpty(pageInfoMap.get(pageName).currPage)) {
            // 本次页面需要刷新pageId
            if (isChildFragment(fragment)) {
                // 子fragment只有在父fragment可见没有历史id的情况下才进行新页面id生成
                boolean shouldNewPageId = true;
                for (int i = pageStack.size() - 1; i >= 0; i--) {
                    PageInfo pageItem = pageStack.get(i);
                    if (!TextUtils.isEmpty(pageItem.currPage)) {
                        if (pageItem.isFromSingleton) {
                            shouldNewPageId = false;
                        } else {
                            shouldNewPageId = isPageShowing(pageItem);
                        }
                        break;
                    }
                }

                PageIdStack.getInstance().pushOrRewind(fragment, !shouldNewPageId);
            } else {
                PageIdStack.getInstance().pushPage(fragment);
            }
        }

        // If the resumed page sits on the stack below a virtual page, that virtual page, or a
        // later one in the consecutive run the loop walks, becomes current again and the method
        // returns. In that case the page that was current before is the one marked showing.
        if (pageInfo != null) {
            List<PageInfo> stacks = new ArrayList<>();
            try {
                stacks.addAll(pageStack);
            } catch (Exception e) {
                e.printStackTrace();
            }
            int pos = stacks.lastIndexOf(pageInfo);
            if (pos >= 0 && pos < (stacks.size() - 1)) {
                PageInfo pageItem = stacks.get(pos + 1);
                if (pageItem != null && pageItem.isVirtual) {
                    // 恢复到其后连续的最后一个虚拟页面
                    PageInfo virtualPage = pageItem;
                    for (int i = pos + 2; i < (stacks.size() - 1); i++) {
                        pageItem = stacks.get(i);
                        if (pageItem == null || !pageItem.isVirtual) {
                            break;
                        }
                        virtualPage = pageItem;
                    }
                    TraceConfigManager.getInstance().onPageShow(virtualPage);
                    if (currentPage != null) {
                        setPageShowing(currentPage.pageName, true);
                    }
                    currentPage = virtualPage;
                    return;
                }
            }

        }

        Fragment parentFragment = fragment.getParentFragment();

        // Custom-trace path: it reuses the PageTraceInfo stored under the fragment's page id, or a
        // fresh one, and builds a PageInfo directly if none is bound.
        if (pendingTrace && isCustomTraceFragment(fragment)) {
            // 自定义trace事件
            pendingTrace = false;
            String traceKey = ((PageIdSource) fragment).getPageId();
            PageTraceInfo traceInfo = pageTraceInfos.get(traceKey);
            if (traceInfo == null) {
                traceInfo = new PageTraceInfo();
            }
            if (pageInfo == null) {
                pageInfo = new PageInfo();
                pageInfo.clazz = fragment.getClass();
                pageInfo.newPageId = PageIdStack.getInstance().getCurrentPageId();
                pageInfo.pageName = pageName;
                pageInfo.parentPageInfo = parentFragment == null ? null : pageInfoMap.get(ErrorLogger.getObjectKey(parentFragment));
                pageInfo.activityName = activityName;
                pageInfo.isFromSingleton = isChildFragment(fragment);
            }
            pageInfo.traceInfo = traceInfo;
            AutoTraceHelper.bindPageInfo(fragment.getView(), pageInfo);
            pageInfoMap.put(pageName, pageInfo);
        } else if (shouldStartPage(pageInfo)) {
            if (currentPage == null) {
                currentPage = new PageInfo();
            }
            pageInfo = currentPage.next(
                    pageName,
                    parentFragment == null ? null : pageInfoMap.get(ErrorLogger.getObjectKey(parentFragment))
            );
            pageInfo.clazz = fragment.getClass();
            pageInfo.newPageId = PageIdStack.getInstance().getCurrentPageId();
            pageInfo.isFromSingleton = isChildFragment(fragment);
            pageInfo.activityName = activityName;
            pageInfo.newPageId = PageIdStack.getInstance().getCurrentPageId();
            AutoTraceHelper.bindPageInfo(fragment.getView(), pageInfo);
            pageInfoMap.put(pageName, pageInfo);
        }

        // The page's trace state is stored under its page id so the custom-trace path can restore
        // it on a later resume.
        if (isCustomTraceFragment(fragment)) {
            String traceKey = ((PageIdSource) fragment).getPageId();
            if (!TextUtils.isEmpty(traceKey)) {
                pageTraceInfos.put(traceKey, pageInfo.traceInfo);
            }
        }

        TraceConfigManager.getInstance().onPageShow(pageInfo);
        setFragmentShowing(fragment, true);
        // newOnResume is set after the switch, so it describes the page that just became current.
        currentPage = pageInfo;
        pageInfo.newOnResume = newOnResume;
    }

    private boolean isChildFragment(Fragment fragment) {
        if (fragment == null) {
            return false;
        }

        // Fragments with a parent are the ones stored with isFromSingleton set.
        return fragment.getParentFragment() != null;
    }

    private boolean isCustomTraceFragment(Fragment fragment) {
        if (fragment == null) {
            return false;
        }

        return fragment instanceof PageIdSource
                && ((PageIdSource) fragment).isEnabled();
    }

    /**
     * 判断页面是否展示，虚拟页面以父页面为准
     */
    private boolean isPageShowing(PageInfo pageInfo) {
        if (pageInfo == null) {
            return false;
        } else if (pageInfo.isVirtual) {
            // A virtual page with a parent follows the parent's showing flag.
            if (pageInfo.parentPageInfo != null) {
                return pageInfo.parentPageInfo.isShowing;
            }
            return pageInfo.isShowing;
        } else {
            return pageInfo.isShowing;
        }
    }

    public void onFragmentPaused(Fragment fragment) {
        if (fragment == null) {
            return;
        }
        setFragmentShowing(fragment, false);
    }

    /**
     * Drops the page cache, every stack entry with this name and any null entries, and the map
     * entry. It then recursively removes pages whose parent has this name. If the name is not in
     * the map, the children are not visited. Removing entries during this iteration is allowed
     * because ConcurrentHashMap iterators are weakly consistent.
     */
    private synchronized void removePage(String name) {
        if (name == null) {
            return;
        }
        TraceConfigManager.getInstance().removePageCache(name);

        if (pageStack.size() > 0) {
            Iterator<PageInfo> iterator = pageStack.descendingIterator();
            while (iterator.hasNext()) {
                PageInfo pageInfo = iterator.next();
                if (pageInfo == null || name.equals(pageInfo.pageName)) {
                    iterator.remove();
                }
            }
        }
        if (pageInfoMap.size() == 0) {
            return;
        }
        PageInfo removedPageInfo = pageInfoMap.remove(name);
        if (removedPageInfo == null) {
            // 没有删除成功
            return;
        }

        // 其他关联pageInfo也需要同步删除
        for (Map.Entry<String, PageInfo> entry : pageInfoMap.entrySet()) {
            PageInfo pageInfo = entry.getValue();
            if (pageInfo.parentPageInfo != null) {
                if (name.equals(pageInfo.parentPageInfo.pageName)) {
                    removePage(entry.getKey());
                }
            }
        }
    }

    /**
     * If the current page has no pageview yet, it uses the newPageId of the newest stack page that
     * has one, or null if none does.
     */
    private synchronized String getCurrentNewPageId() {
        if (TextUtils.isEmpty(currentPage.currPage)) {
            Iterator<PageInfo> iterator = pageStack.descendingIterator();
            while (iterator.hasNext()) {
                PageInfo pageInfo = iterator.next();
                if (pageInfo != null && !TextUtils.isEmpty(pageInfo.currPage)) {
                    return pageInfo.newPageId == null ? null : pageInfo.newPageId;
                }
            }
            return null;
        } else {
            return currentPage.newPageId == null ? null : currentPage.newPageId;
        }
    }

    /**
     * The holder class is initialised on first access, so the singleton is created lazily and
     * exactly once by class-loading rules.
     */
    public static PageTracker getInstance() {
        return PageTrackerHolder.INSTANCE;
    }

    private static class PageTrackerHolder {
        private static final PageTracker INSTANCE = new PageTracker();
    }

    private PageTracker() {
    }

    /**
     * metaId与页面绑定
     */
    private void recordMetaPage(UploadEvent upload, PageInfo pageInfo) {
        if (upload == null || pageInfo == null) {
            return;
        }

        // Only slipPage, pageview and pageExit events bind metaIds to pages.
        if (pageServiceIds == null || !pageServiceIds.contains(upload.serviceId)) {
            return;
        }

        int metaId = upload.metaId;
        String name = pageInfo.pageName;
        if (name == null) {
            return;
        }

        // A later binding for the same metaId overwrites the earlier one, while the old page's set
        // still lists the metaId; removePageMetaIds checks the current binding before removing, so
        // that is handled.
        metaIdPageNames.put(metaId, name);
        HashSet<Integer> metaIds = pageMetaIds.get(name);
        if (metaIds == null) {
            metaIds = new HashSet<>();
            pageMetaIds.put(name, metaIds);
        }
        metaIds.add(metaId);
    }

    /**
     * Drops every metaId binding recorded for the page that still points to it.
     */
    public void removePageMetaIds(String name) {
        if (name == null) {
            return;
        }
        HashSet<Integer> metaIds = pageMetaIds.remove(name);
        if (metaIds != null) {
            for (Integer metaId : metaIds) {
                if (name.equals(metaIdPageNames.get(metaId))) {
                    metaIdPageNames.remove(metaId);
                }
            }
        }
    }

    private static final List<String> pageServiceIds = Arrays.asList("slipPage", "pageview", "pageExit");

    /**
     * 绑定metaId的页面信息
     */
    private synchronized PageInfo getPageByMetaId(int metaId) {
        // Falls back to the stack tail, so this returns null only when the metaId is unbound, or
        // its page is gone, and the stack is empty.
        PageInfo pageInfo = null;
        String pageName = metaIdPageNames.get(metaId);
        if (pageName != null) {
            pageInfo = pageInfoMap.get(pageName);
        }
        if (pageInfo == null && !pageStack.isEmpty()) {
            pageInfo = pageStack.getLast();
        }
        return pageInfo;
    }

    private String getTraceId(PageInfo pageInfo, int metaId) {
        if (pageInfo == null) {
            return null;
        }

        String traceId = null;

        // A trace metaId gets one UUID per page, generated on first use and reused until
        // clearCurrentTraceIds. A click metaId is mapped through traceClickIdMap to its trace
        // metaId and shares that id. Example: click 12 mapped to trace 5 returns traceIdMap[5].
        // Any other metaId yields null.
        if (ConfigDataModel.traceMetaIdMap.containsKey(metaId)) {
            traceId = pageInfo.traceIdMap.get(metaId);
            if (traceId == null) {
                traceId = UUID.randomUUID().toString();
                pageInfo.traceIdMap.put(metaId, traceId);
            }
            return traceId;
        } else if (ConfigDataModel.clickMetaIdMap.containsKey(metaId)) {
            return getTraceId(pageInfo, ConfigDataModel.traceClickIdMap.get(metaId));
        }

        return traceId;
    }

    private String getEventTraceId(PageInfo pageInfo, UploadEvent upload) {
        if (upload == null) {
            return null;
        }
        // An explicit ubtTraceId property wins over the page-generated id.
        String currTraceId = upload.props == null ? null : upload.props.get("ubtTraceId");
        if (TextUtils.isEmpty(currTraceId)) {
            currTraceId = getTraceId(pageInfo, upload.metaId);
        }
        return currTraceId;
    }

}
