/*
 * Mutable link state. PageInfo.next copies currTraceId into the next page's prevTraceId and
 * nextTraceId into its currTraceId.
 */
package com.ximalaya.ting.android.xmtrace.model;

import java.util.List;

/**
 * 页面的链路信息: 本页与上一页的 traceId、来源, 以及本页点击后带给下一页的值
 */
public class PageTraceInfo {

    public String prevTraceId;

    public String currTraceId;

    public List<UbtSourceModel> ubtSource;

    /**
     * 本页最后一次点击的 metaId
     */
    public int nextClick;

    public String nextTraceId;

    public UbtSourceModel nextUbtSource;
}
