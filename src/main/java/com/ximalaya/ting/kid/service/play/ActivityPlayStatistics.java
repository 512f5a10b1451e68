/*
 * Counts plays per play rule. Each rule key maps to an entry holding album ids, subject ids and a
 * counter. updateStatistics merges ids parsed from JSON into the rule's entry or removes the rule.
 * addAlbumIds extends the entry found by subject id, and countPlay increments the entry that holds
 * the played album. A one-slot cache of the last album id and its entry, reset by
 * updateStatistics, saves repeated searches.
 */
package com.ximalaya.ting.kid.service.play;

import androidx.annotation.Keep;

import com.jaltalor.platform.utils.GsonHelper;
import com.google.gson.annotations.SerializedName;
import com.ximalaya.ting.kid.util.NumberUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 活动体系维护.
 */
public class ActivityPlayStatistics {

    private static final ActivityPlayStatistics instance = new ActivityPlayStatistics();

    /**
     * Zero means nothing is cached; countPlay ignores ids of zero or below, so zero never matches.
     */
    private long lastId;
    /**
     * May hold null, which records that the last album belongs to no entry.
     */
    private PlayStatisticsEntry lastEntry;
    private Map<String, PlayStatisticsEntry> entries = new HashMap<>();

    /**
     * Only adds and never removes ids. Album ids that parse to zero or below are skipped, so
     * ["12", "0", "-5"] adds only 12.
     */
    private void fillEntry(StatisticsParam statisticsParam, PlayStatisticsEntry playStatisticsEntry) {
        // 专辑id.
        if (statisticsParam.albumIds != null) {
            for (String s : statisticsParam.albumIds) {
                long d = NumberUtils.parseLong(s);
                if (d > 0) {
                    playStatisticsEntry.albumIds.add(d);
                }
            }
        }
        if (statisticsParam.subjectIds != null) {
            playStatisticsEntry.subjectIds.addAll(Arrays.asList(statisticsParam.subjectIds));
        }
    }

    public static ActivityPlayStatistics getInstance() {
        return instance;
    }

    /**
     * Returns the first entry in HashMap iteration order, which is unspecified, so an album listed
     * under two rules is matched to only one of them.
     */
    public PlayStatisticsEntry findByAlbumId(long id) {
        for (PlayStatisticsEntry e : entries.values()) {
            if (e.albumIds.contains(id)) {
                return e;
            }
        }
        return null;
    }

    public PlayStatisticsEntry findBySubjectId(String id) {
        for (PlayStatisticsEntry e : entries.values()) {
            if (e.subjectIds.contains(id)) {
                return e;
            }
        }
        return null;
    }

    /**
     * Two calls with album 5 search once: the first call caches id 5 and its entry, and the second
     * reuses them and adds 1 again.
     */
    public void countPlay(long currentAlbumId) {
        if (currentAlbumId <= 0) {
            return;
        }
        PlayStatisticsEntry target;
        if (currentAlbumId == lastId) {
            target = lastEntry;
        } else {
            target = findByAlbumId(currentAlbumId);
            lastId = currentAlbumId;
            lastEntry = target;
        }
        if (target == null) {
            return;
        }
        target.playCount++;
    }

    /**
     * Does nothing when no entry lists the subject; the ids are added as given, without the
     * positive check used in fillEntry.
     */
    public void addAlbumIds(String subjectId, List<Long> ids) {
        // 根据subjectIds寻址.
        PlayStatisticsEntry entry = findBySubjectId(subjectId);
        if (entry == null) {
            return;
        }
        entry.albumIds.addAll(ids);
    }

    /**
     * An unknown rule gives 0.
     */
    public int getPlayCount(String playRule) {
        PlayStatisticsEntry entry = entries.get(playRule);
        if (entry == null) {
            return 0;
        }
        return entry.playCount;
    }

    /**
     * JSON of length two or less, such as "{}", or JSON with no ids removes the rule. Otherwise
     * the ids are merged into the existing entry, keeping its old ids and count. Every path clears
     * the cache.
     */
    public void updateStatistics(String playRule, String paramJson) {
        if (paramJson == null || paramJson.length() <= 2) {
            // json字符串至少是{}.
            entries.remove(playRule);
            lastId = 0;
            return;
        }
        StatisticsParam statisticsParam = GsonHelper.fromJson(paramJson, StatisticsParam.class);
        if (statisticsParam == null || statisticsParam.isEmpty()) {
            entries.remove(playRule);
            lastId = 0;
            return;
        }
        PlayStatisticsEntry playStatisticsEntry = entries.get(playRule);
        if (playStatisticsEntry == null) {
            playStatisticsEntry = new PlayStatisticsEntry();
            entries.put(playRule, playStatisticsEntry);
        }
        fillEntry(statisticsParam, playStatisticsEntry);
        lastId = 0;
    }

    @Keep
    public class StatisticsParam {

        @SerializedName("albumIds")
        public String[] albumIds;

        @SerializedName("subjectIds")
        public String[] subjectIds;

        /**
         * True when both arrays are null or empty.
         */
        public boolean isEmpty() {
            int i = 0;
            i += albumIds == null ? 0 : albumIds.length;
            i += subjectIds == null ? 0 : subjectIds.length;
            return i == 0;
        }
    }

    /**
     * playCount starts at 0, and only countPlay increases it.
     */
    public class PlayStatisticsEntry {
        public Set<Long> albumIds;
        public Set<String> subjectIds;
        public int playCount = 0;

        public PlayStatisticsEntry() {
            albumIds = new HashSet<>();
            subjectIds = new HashSet<>();
        }
    }
}
