/*
 * Holds one tracking event to be uploaded. It carries the business service id, capture time, data
 * and element dimension ids, session, sequence, cid, a string props map and runtime data, plus
 * trace-linking fields. Fields are public, and most setters simply assign, but a few filter their
 * input. addProps and removeProps need an existing map and non-empty arguments. setExploreType
 * creates the map and normalises its value. setUbtSource ignores empty lists, and setUbtTraceId
 * keeps the previous id only when it differs. Fields marked transient are skipped by Java
 * serialization.
 */
package com.ximalaya.ting.android.xmtrace.model;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadEvent extends BaseModel {

    /**
     * 手动打点使用的 serviceId.
     */
    public final static String MANUAL_TRACE_SERVICE_ID = "manualTrace";

    /**
     * 事件ID
     */
    public String key;

    public int mt;

    /**
     * 采集时间
     */
    public long clientTime;

    /**
     * 数据维度ID
     */
    public int dataId;

    /**
     * 元素数据维度Id
     */
    public int metaId;

    /**
     * 当前操作的props
     */
    public Map<String, String> props;

    /**
     * 是否是手动打点
     */
    public boolean isManual;

    /****************** start: ubt 相关 id  ******************/

    /**
     * 本次的 traceId
     */
    public String ubtTraceId;

    /**
     * Starts at 0 and is not changed by any method of this class.
     */
    public int matchType = 0;

    /**
     * 上次的 traceId, 与本次 traceId 不同时才会设置值
     */
    public String ubtPrevTraceId;

    public List<UbtSourceModel> ubtSource;

    /**
     * Transient, so this flag and the two below are not written by Java serialization.
     */
    public transient boolean isUbtSource;

    public transient boolean shouldClearPrevSource;

    /**
     * 是否及时上传
     */
    public transient boolean uploadAtOnce;

    /**
     * Adds only when props already exists and both key and value are non-empty. Unlike
     * setExploreType, it never creates the map, so with null props the pair is dropped.
     */
    public void addProps(String key, String value) {
        if (props != null) {
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                props.put(key, value);
            }
        }
    }

    public int getDataId() {
        return dataId;
    }

    public boolean isManual() {
        return isManual;
    }

    public boolean isUploadAtOnce() {
        return uploadAtOnce;
    }

    /**
     * Uses the same guards as addProps: null props or an empty key leaves the map untouched.
     */
    public void removeProps(String key) {
        if (props != null) {
            if (!TextUtils.isEmpty(key)) {
                props.remove(key);
            }
        }
    }

    public void setBundle(String bundle) {
        this.bundle = bundle;
    }

    public void setBundleVersion(String bundleVersion) {
        this.bundleVersion = bundleVersion;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public void setClientTime(long clientTime) {
        this.clientTime = clientTime;
    }

    public void setDataId(int dataId) {
        this.dataId = dataId;
    }

    /**
     * exploreType must be non-null, because switching on a null String throws
     * NullPointerException.
     */
    public void setExploreType(String exploreType) {
        if (props == null) {
            props = new HashMap<>();
        }

        // "4" and "6" are both stored as "7", and any other value is stored unchanged. For
        // example, "6" becomes "7" while "3" stays "3".
        switch (exploreType) {
            case "4":
            case "6":
                exploreType = "7";
                break;
            default:
                break;
        }

        props.put("exploreTypeNew", exploreType);
    }

    public void setMetaId(int metaId) {
        this.metaId = metaId;
    }

    public void setProps(Map<String, String> props) {
        this.props = props;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * A null or empty list leaves any earlier ubtSource in place rather than clearing it.
     */
    public void setUbtSource(List<UbtSourceModel> ubtSource) {
        if (ubtSource != null && !ubtSource.isEmpty()) {
            this.ubtSource = ubtSource;
        }
    }

    /**
     * An empty ubtTraceId returns before either field changes. ("b", "a") sets the previous id to
     * "a". ("a", "a") leaves ubtPrevTraceId as it was, which is null on a fresh event.
     */
    public void setUbtTraceId(String ubtTraceId, String prevTraceId) {
        if (TextUtils.isEmpty(ubtTraceId)) {
            return;
        }

        this.ubtTraceId = ubtTraceId;
        if (!TextUtils.equals(ubtTraceId, prevTraceId)) {
            this.ubtPrevTraceId = prevTraceId;
        }
    }

    public void setUploadAtOnce(boolean uploadAtOnce) {
        this.uploadAtOnce = uploadAtOnce;
    }

    /**
     * 业务线id
     */
    public String serviceId;

    public long seq;

    /**
     * 应用
     */
    public String bundle;

    /**
     * 应用版本
     */
    public String bundleVersion;

    public int cid;

    /**
     * 会话 id
     */
    public long sessionId;

    public String oriViewId;

    /**
     * 运行时数据
     */
    public List<ConfigModel.GRes> gres;

    public List<PropsM> propsM;

    /**
     * Pairs a trace id with its own props map. The constructor keeps the given map reference
     * instead of copying it.
     */
    public static class PropsM {
        public String ubtTraceId;
        public Map<String, String> props;

        public PropsM(String traceId, Map<String, String> props) {
            ubtTraceId = traceId;
            this.props = props;
        }
    }

    /**
     * Assigns its ten arguments directly, keeping props and gres by reference. key, mt, bundle,
     * oriViewId and the ubt fields keep their defaults until set.
     */
    public UploadEvent(
        String serviceId,
        long clientTime,
        int dataId,
        int metaId,
        Map<String, String> props,
        boolean isManual,
        long sessionId,
        List<ConfigModel.GRes> gres,
        long seq,
        int cid) {
        this.serviceId = serviceId;
        this.clientTime = clientTime;
        this.dataId = dataId;
        this.metaId = metaId;
        this.props = props;
        this.isManual = isManual;
        this.sessionId = sessionId;
        this.gres = gres;
        this.seq = seq;
        this.cid = cid;
    }

}
