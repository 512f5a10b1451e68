/*
 * Serializable wrapper around a list of integers. The setter stores a fresh ArrayList copy, so a
 * null argument throws NullPointerException.
 */
package com.ximalaya.ting.kid.domain.model.upload;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WrongWord implements Serializable {
    private List<Integer> indexList;

    public List<Integer> getWrongList() {
        return indexList;
    }

    public void setWrongList(List<Integer> wrongList) {
        indexList = new ArrayList<>(wrongList);
    }
}
