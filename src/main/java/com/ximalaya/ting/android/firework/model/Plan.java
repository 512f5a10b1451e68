package com.ximalaya.ting.android.firework.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup campaign: its fireworks, live from startAt to endAt. status 2 and 3 are the running
 * states, 8 is paused by the server. An ad plan (type TYPE_AD) fetches its ads from the callback.
 */
public class Plan {

    public static final int TYPE_AD = 2;

    private static boolean sChanged;

    public int id;
    public String name;
    public int type;
    public int status;
    public long bizId;
    public long startAt;
    public long endAt;
    public long updateAt;
    /**
     * Shows allowed per event plan; 0 or less is unlimited.
     */
    public int displayNum;
    private List<Firework> fireworks;
    private boolean terminated;
    private int showNum;

    public static boolean isChanged() {
        return sChanged;
    }

    public static void setChanged(boolean changed) {
        sChanged = changed;
    }

    public List<Firework> getFireworks() {
        if (fireworks == null) {
            fireworks = new ArrayList<>();
        }
        return fireworks;
    }

    public boolean isAdPopup() {
        return type == TYPE_AD;
    }

    public boolean isTerminated() {
        return terminated;
    }

    public void setTerminated(boolean terminated) {
        this.terminated = terminated;
        sChanged = true;
    }

    public void addDisPlayNum() {
        showNum++;
        sChanged = true;
    }

    /**
     * Takes the server's version of this plan. Fireworks already known keep their show state.
     */
    public void update(Plan other) {
        name = other.name;
        type = other.type;
        status = other.status;
        bizId = other.bizId;
        startAt = other.startAt;
        endAt = other.endAt;
        updateAt = other.updateAt;
        displayNum = other.displayNum;
        List<Firework> merged = new ArrayList<>();
        for (Firework fw : other.getFireworks()) {
            Firework known = null;
            for (Firework old : getFireworks()) {
                if (old.getId() == fw.getId()) {
                    known = old;
                    break;
                }
            }
            if (known != null) {
                fw.setStatus(known.getStatus());
                fw.setHasShow(known.isHasShow());
                fw.setRealStartTime(known.getRealStartTime());
                fw.setRealEndTime(known.getRealEndTime());
                fw.setJumpTime(known.getJumpTime());
            }
            fw.compatibility();
            merged.add(fw);
        }
        fireworks = merged;
        sChanged = true;
    }
}
