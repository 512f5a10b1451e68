package com.ximalaya.ting.android.firework.model;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * A planned popup. It is live from startAt for expireMilliseconds; a chained one (prevFireworkId
 * set, startAt 0) starts preDelayMilliseconds after its predecessor really ended.
 */
public class Firework extends FireworkShowInfo {

    private static boolean sChanged;

    public long startAt;
    public long expireMilliseconds;
    public long preDelayMilliseconds;
    public int prevFireworkId;
    public boolean ignoreFrequencyControl;
    public String httpCheckCallback;
    public Resource resource;
    public ArrayList<FireworkButton> fireworkButtons;
    /**
     * Set on a firework opened through a preview link; it is never counted.
     */
    public boolean isPreview;

    public static boolean isChanged() {
        return sChanged;
    }

    public static void setChanged(boolean changed) {
        sChanged = changed;
    }

    /**
     * A firework can show while it has not ended and has something to show.
     */
    public boolean isValidFirework() {
        return getStatus() != 1 && resource != null && !TextUtils.isEmpty(resource.url);
    }

    /**
     * Fills what older data left out: an empty button list and the default popup type.
     */
    public void compatibility() {
        if (fireworkButtons == null) {
            fireworkButtons = new ArrayList<>();
        }
        if (popupType == null) {
            popupType = "";
        }
    }

    @Override
    public void setStatus(int status) {
        super.setStatus(status);
        sChanged = true;
    }

    @Override
    public void setRealEndTime(long realEndTime) {
        super.setRealEndTime(realEndTime);
        sChanged = true;
    }

    @Override
    public void setHasShow(boolean hasShow) {
        super.setHasShow(hasShow);
        sChanged = true;
    }

    /**
     * The resource a firework shows, e.g. the image of an image firework.
     */
    public static class Resource {
        public String url;
        public String md5;
    }

    /**
     * Answer of a preview link: the one firework to show.
     */
    public static class PreviewFirework {
        public Firework firework;
    }
}
