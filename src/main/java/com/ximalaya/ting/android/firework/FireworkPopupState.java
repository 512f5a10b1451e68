/*
 * Holds one popup's state: key, label, hash and version, priority, source and target, a tag list
 * seeded with the first tag, and loaded, pending and locked flags. Creation time comes from the
 * server clock, and version starts at 1. matchesTag accepts a query equal to a stored tag or a
 * prefix of one.
 */
package com.ximalaya.ting.android.firework;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import com.ximalaya.ting.android.timeutil.ServerTime;

/**
 * 维护弹窗处理状态
 */
public class FireworkPopupState {
    public String key;
    public String label;
    public int priority;//优先级

    public String source;
    public String target;
    public String firstTag;// 最初加入的标签

    public long showTime;

    public long createTime;//创建时间
    /**
     * Set to 1 by the constructor and changed only through setVersion.
     */
    private int version = 0;

    /**
     * Holds firstTag from construction onward, even when it is null.
     */
    public List<String> tags = new ArrayList<>();
    /**
     * Atomic, so loaded can be read and written from different threads; the other flags are plain
     * fields.
     */
    private AtomicBoolean loaded;

    private boolean pending;
    private boolean locked = false;
    private boolean finished;
    private boolean canceled;

    public String hash;



    /**
     * createTime is read from the server clock, not the device clock.
     */
    public FireworkPopupState(String key, String label, int priority, String source, String target, String firstTag) {
        version = 1;
        loaded = new AtomicBoolean(false);
        createTime = ServerTime.getServerTimeMillis();
        this.key = key;
        this.label = label;
        this.priority = priority;

        this.source = source;
        this.target = target;
        this.firstTag = firstTag;
        tags.add(firstTag);
    }

    public void addTag(String tag) {
        // Duplicate tags are ignored; order of first insertion is kept.
        if (!tags.contains(tag))
            tags.add(tag);
    }

    public String getHash() {
        return hash;
    }

    public int getVersion() {
        return version;
    }

    /**
     * 标签完全相同或为某个标签的前缀时匹配
     */
    public boolean matchesTag(String tag) {
        // A null query never matches.
        if (tag == null) {
            return false;
        }
        String internalTag = tag;
        if (tags.contains(internalTag)) {
            return true;
        }
        // The query must prefix a stored tag: stored "home_feed" matches query "home", but stored
        // "home" does not match query "home_feed".
        for (String t : tags) {
            if (t.startsWith(internalTag)) {
                return true;
            }
        }
        return false;
    }

    public boolean isLoaded() {
        return loaded.get();
    }

    public boolean isPending() {
        return pending;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isCanceled() {
        return canceled;
    }


    public void setShowTime(long showTime) {
        this.showTime = showTime;
    }

    public void setLoaded(boolean loaded) {
        this.loaded.set(loaded);

    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
