/*
 * Immutable, serializable hot search word with display value, level, type code and link URL.
 */
package com.ximalaya.ting.kid.domain.model.search;

import java.io.Serializable;

public class HotWord implements Serializable {

    public final String value;
    public final int level;
    public final int type;
    public final String linkUrl;

    public HotWord(String value, int level, int type, String linkUrl) {
        this.value = value;
        this.level = level;
        this.type = type;
        this.linkUrl = linkUrl;
    }

    /**
     * Only type 1 marks a word that jumps to linkUrl; every other type code gives false.
     */
    public boolean isJumpLink() {
        return type == 1;
    }

    /**
     * Omits type and linkUrl from the text.
     */
    @Override
    public String toString() {
        return "HotWord{" +
                "value='" + value + '\'' +
                ", level=" + level +
                '}';
    }
}
