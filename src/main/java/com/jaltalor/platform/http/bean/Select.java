/*
 * Holds one mutable boolean selection flag, false until setSelect changes it.
 */
package com.jaltalor.platform.http.bean;

public class Select {

    private boolean select;

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
