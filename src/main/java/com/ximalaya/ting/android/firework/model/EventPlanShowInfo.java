package com.ximalaya.ting.android.firework.model;

/**
 * How often an event plan has shown: per plan id, for the event (actionId) that triggered it.
 */
public class EventPlanShowInfo {
    public int planId;
    public String actionId;
    public int showNum;
    public long lastShowTime;

    public EventPlanShowInfo(int planId, String actionId, int showNum, long lastShowTime) {
        this.planId = planId;
        this.actionId = actionId;
        this.showNum = showNum;
        this.lastShowTime = lastShowTime;
    }

    /**
     * displayNum 0 or less means no limit.
     */
    public boolean inAllowShowLimit(int displayNum) {
        return displayNum <= 0 || showNum < displayNum;
    }
}
