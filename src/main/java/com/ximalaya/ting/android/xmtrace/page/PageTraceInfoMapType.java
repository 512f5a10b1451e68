package com.ximalaya.ting.android.xmtrace.page;

import com.google.gson.reflect.TypeToken;
import com.ximalaya.ting.android.xmtrace.model.PageTraceInfo;

import java.util.HashMap;

/**
 * HashMap<String, PageTraceInfo>的泛型类型
 */
class PageTraceInfoMapType extends TypeToken<HashMap<String, PageTraceInfo>> {
}
