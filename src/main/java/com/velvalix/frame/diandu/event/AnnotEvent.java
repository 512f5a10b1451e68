/*
 * Immutable event carrying the reading area that became current, or null for none.
 */
package com.velvalix.frame.diandu.event;

import com.foxit.sdk.pdf.annots.Annot;

/**
 * 当前点读区域变化；annot 为 null 表示取消高亮
 */
public class AnnotEvent {
    private final Annot annot;

    public AnnotEvent(Annot annot) {
        this.annot = annot;
    }

    public Annot getAnnot() {
        return annot;
    }
}
