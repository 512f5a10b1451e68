/*
 * Exposes only the study status flag from data. isStatus gives false when data is missing, so
 * absent data and a false flag look the same.
 */
package com.jaltalor.platform.http.bean.ort;

public class StudyStatusResult extends ORTBaseResult {
    private StudyStatus data;

    public boolean isStatus() {
        return data != null && data.status;
    }

    public static class StudyStatus {
        private String dakaOnlineDate;
        private boolean status;
        private long currentTime;
        private int totalDays;
    }
}
