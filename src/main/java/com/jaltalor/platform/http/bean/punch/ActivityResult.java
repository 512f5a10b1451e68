/*
 * Response listing punch-in activities, each with type, rule, title, dates, day count and daily
 * time; success needs a zero code from BaseResult plus a non-null list.
 */
package com.jaltalor.platform.http.bean.punch;

import com.jaltalor.platform.http.bean.BaseResult;

import java.util.List;

public class ActivityResult extends BaseResult {

    private List<Data> data;

    @Override
    public boolean hasSuccess() {
        // An empty list still passes; only a missing list fails.
        return getCode() == 0 && data != null;
    }

    public class Data {
        private long id;
        private int activityType;
        private String activityRule;
        private String title;
        private String description;
        private String cover;
        private String activityStart;
        private String activityEnd;
        private int activityDays;
        private int dailyTime;
        private int status;
        private String createTime;
        private String updateTime;
    }
}
