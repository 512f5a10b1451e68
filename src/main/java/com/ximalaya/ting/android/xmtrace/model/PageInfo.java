package com.ximalaya.ting.android.xmtrace.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 页面信息: 页面栈中的一页, 记录其名称、所属 Activity、父页面、展示状态和链路信息
 */
public class PageInfo {

    /**
     * 页面的唯一标识 (页面实例的 key)
     */
    public String pageName;

    public String activityName;

    public Class clazz;

    /**
     * 父 fragment 的页面, 没有父 fragment 时为 null
     */
    public PageInfo parentPageInfo;

    /**
     * 页面实例的 pageId, 见 PageIdStack
     */
    public String newPageId;

    /**
     * 本页最近一次 pageview 事件的 currPage, 还没有 pageview 时为 null
     */
    public String currPage;

    public boolean isShowing;

    public boolean isFromSingleton;

    /**
     * 虚拟页面: 不对应 fragment 的页面, 展示状态以父页面为准
     */
    public boolean isVirtual;

    /**
     * 在 Activity 待绑定期间新建的页面
     */
    public boolean newOnResume;

    public PageTraceInfo traceInfo = new PageTraceInfo();

    /**
     * trace metaId 与本页为其生成的 traceId
     */
    public Map<Integer, String> traceIdMap = new ConcurrentHashMap<>();

    /**
     * 从本页进入的下一个页面: 上一 traceId 是本页的 traceId, 本页最后一次点击的 traceId 成为新页面的
     * traceId, 点击带来的来源接在本页来源之后 (来源要求清除之前的来源时只保留它自己).
     */
    public PageInfo next(String pageName, PageInfo parentPageInfo) {
        PageInfo nextPage = new PageInfo();
        nextPage.pageName = pageName;
        nextPage.parentPageInfo = parentPageInfo;
        nextPage.traceInfo.prevTraceId = traceInfo.currTraceId;
        nextPage.traceInfo.currTraceId = traceInfo.nextTraceId;

        UbtSourceModel source = traceInfo.nextUbtSource;
        List<UbtSourceModel> sources = new ArrayList<>();
        if (traceInfo.ubtSource != null && (source == null || !source.shouldClearPrevSource)) {
            sources.addAll(traceInfo.ubtSource);
        }
        if (source != null) {
            sources.add(source);
        }
        nextPage.traceInfo.ubtSource = sources.isEmpty() ? null : sources;
        return nextPage;
    }
}
