package com.jaltalor.platform.dynamicpage;

/**
 * 点击跳转的目标信息, kept on an ItemDetail. The click handler reads the type, route code, label
 * and ext value for its trace and source; PageActionPayload is the settable form the item models
 * fill.
 */
public abstract class PageAction {
    /**
     * Where the click came from: 1 banner, 2 navigation, 3 card, 14 VIP page.
     */
    protected int type;
    /**
     * 跳转链接
     */
    protected String link;
    /**
     * 名称, reported as the trace label.
     */
    protected String name;
    /**
     * 跳转值 (the jump value), reported as the trace ext value.
     */
    protected String data;
    /**
     * Route code handed on as the page source, e.g. "homeBanner". Null when not set.
     */
    protected String extra;
    /**
     * The server jump type the link was built from.
     */
    protected int source;
    /**
     * 所在频道id, set by the channel before tracing.
     */
    protected String sourceId;

    public int getType() {
        return type;
    }

    public String getLink() {
        return link;
    }

    public String getLabel() {
        return name;
    }

    public String getExtValue() {
        return data;
    }

    public String getRouteCode() {
        return extra;
    }

    public int getSource() {
        return source;
    }

    public String getSourceId() {
        return sourceId;
    }

    @Override
    public String toString() {
        return "PageAction{type=" + type + ", link=" + link + ", name=" + name + ", data=" + data
                + ", extra=" + extra + ", source=" + source + ", sourceId=" + sourceId + "}";
    }

    /**
     * The payload the item models build for each clickable entry.
     */
    public static class PageActionPayload extends PageAction {

        public void setType(int type) {
            this.type = type;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setData(String data) {
            this.data = data;
        }

        public void setExtra(String extra) {
            this.extra = extra;
        }

        public void setSource(int source) {
            this.source = source;
        }

        public void setSourceId(String sourceId) {
            this.sourceId = sourceId;
        }
    }
}
