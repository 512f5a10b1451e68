/*
 * Mutable holder for the type, source text and id that describe where a navigation came from. Each
 * setter returns this so calls can chain, and SchemaController forwards the object to Navigator.
 */
package com.ximalaya.ting.kid.network;

public class SourceInfo {
    private int type;
    private String source;
    private long id;

    public int getType() {
        return type;
    }

    public String getSource() {
        return source;
    }

    public long getId() {
        return id;
    }

    public SourceInfo setType(int type) {
        this.type = type;
        return this;
    }

    public SourceInfo setSource(String source) {
        this.source = source;
        return this;
    }

    public SourceInfo setId(long id) {
        this.id = id;
        return this;
    }
}
