/*
 * Wraps a list of ORTBook under data and exposes it only through getBookList, which falls back to
 * a new empty list.
 */
package com.jaltalor.platform.http.bean.ort;

import com.jaltalor.platform.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class ChildReadTopResult extends ORTBaseResult {
    private Result data;

    /**
     * A fresh ArrayList is made on each such call, so adding to it does not change this object.
     */
    public List<ORTBook> getBookList() {
        if(data != null && !DensityUtils.isEmpty(data.bookList)) {
            return data.bookList;
        }
        return new ArrayList<>();
    }

    private static class Result {
        private int type;
        private List<ORTBook> bookList;
    }
}
