package com.ximalaya.ting.android.xmtrace.model;

import java.util.List;

/**
 * 资源配置: 一个 metaId 作为来源时需要带上的属性名
 */
public class ResouceModel {

    public int metaId;

    public List<String> attrs;
}
