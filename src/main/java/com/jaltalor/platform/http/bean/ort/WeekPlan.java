/*
 * Holds a week plan's current level, book count and books under data, with getters that fall back
 * when data is absent.
 */
package com.jaltalor.platform.http.bean.ort;

import com.jaltalor.platform.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class WeekPlan extends ORTBaseResult {
    private Result data;

    /**
     * -1 means data is missing, which keeps it apart from a real count of 0.
     */
    public int getBookCount() {
        if(data == null) return -1;
        return data.bookCount;
    }

    public List<ORTBook> getBookList() {
        if(data != null && !DensityUtils.isEmpty(data.bookList)) {
            return data.bookList;
        }
        return new ArrayList<>();
    }

    /**
     * As with the count, -1 stands for missing data rather than a level.
     */
    public int getCurrentLevel() {
        if(data == null) return -1;
        return data.currentLevel;
    }

    private static class Result {
        private int currentLevel;
        private int bookCount;
        private List<ORTBook> bookList;
    }
}
