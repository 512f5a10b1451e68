/*
 * Holds a set of barriers, keyed by type, that block playback of a player handle. Adding a barrier
 * while the player is active pauses it and records that barrier as the pause cause. Removing the
 * last barrier resumes playback when the rules in canResume allow it. The state listener runs
 * whenever the player turns active again: it drops breakable barriers and, if any others remain,
 * pauses once more. start must run before addBarrier or removeBarrier, because both dereference
 * the player handle that start creates.
 */
package com.ximalaya.ting.kid.playerservice.internal.barrier;

import com.ximalaya.ting.kid.baseutils.Checks;
import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.playerservice.internal.ExtendedRemotePlayerHandle;
import com.ximalaya.ting.kid.playerservice.internal.XPlayerHandle;
import com.ximalaya.ting.kid.playerservice.internal.player.PlayerManager;
import com.ximalaya.ting.kid.playerservice.internal.proxy.PlayerManagerInterface;
import com.ximalaya.ting.kid.playerservice.internal.proxy.PlayerManagerProxies;
import com.ximalaya.ting.kid.playerservice.listener.PlayerListener;
import com.ximalaya.ting.kid.playerservice.model.Barrier;
import com.ximalaya.ting.kid.playerservice.model.PlayerState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 不控制音视频播放器自身的状态，只通过发指令来更改状态。
 */
public class BarrierManager {

    private static final String LOG_TAG = "a";

    /**
     * Keyed by Barrier.getType(), so putting a second barrier of the same type replaces the first.
     */
    private Map<String, Barrier> barriers;
    private Barrier pauseCause;
    private PlayerListener stateListener = new PlayerListener() {
        @Override
        public void onPlayerStateChanged(PlayerState state) {
            if (!state.isActive()) {
                return;
            }
            // Breakable barriers are discarded as soon as playback becomes active, so only
            // non-breakable ones can force the pause below.
            removeBreakableBarriers();
            if (barriers.size() == 0) {
                setPauseCause(null);
            } else {
                // HashMap iteration order is unspecified, so with several barriers left any one of
                // them may become the pause cause.
                setPauseCause(barriers.values().iterator().next());
                Logger2.log(LOG_TAG, "barriers exists after clear breakables, do pause...");
                player.pause();
            }
        }
    };
    private PlayerManagerInterface playerManager;
    private XPlayerHandle player;

    public BarrierManager(PlayerManager playerManager) {
        barriers = new HashMap<>();
        this.playerManager = PlayerManagerProxies.createProxy(playerManager);
    }

    // resume only when no barrier is left and both the pause cause and the removed barrier allow resuming in time
    private boolean canResume(Barrier rubbish) {
        if (barriers.size() != 0) {
            return false;
        }
        // Only a suspended or interrupted player is resumed; in any other state the removal leaves
        // playback alone.
        PlayerState state = player.getPlayerState();
        if (!state.isSuspended() && !state.isInterrupted()) {
            return false;
        }
        // Both deadlines are absolute milliseconds set in addBarrier; a barrier added with
        // resumeTtl 0 gets Long.MAX_VALUE and never expires.
        return pauseCause != null && pauseCause.isResumeOnBreak()
            && pauseCause.getResumeBefore() >= System.currentTimeMillis()
            && rubbish.isResumeOnBreak()
            && rubbish.getResumeBefore() >= System.currentTimeMillis();
    }

    private void removeBreakableBarriers() {
        if (barriers.size() == 0) {
            return;
        }
        // Keys are gathered first because removing from a HashMap while iterating its entrySet
        // would throw ConcurrentModificationException.
        List<String> removeKeys = new ArrayList<>();
        for (Map.Entry<String, Barrier> entry : barriers.entrySet()) {
            if (entry.getValue().isBreakable()) {
                removeKeys.add(entry.getKey());
            }
        }
        for (String rk : removeKeys) {
            Barrier r = barriers.remove(rk);
            Logger2.log(LOG_TAG, "remove breakable barrier: " + r);
        }
    }

    private void setPauseCause(Barrier barrier) {
        Logger2.log(LOG_TAG, "set pause cause: " + barrier);
        pauseCause = barrier;
    }

    /**
     * 看内部有什么
     */
    public List<Barrier> getBarriers() {
        return new ArrayList<>(barriers.values());
    }

    public Barrier getPauseCause() {
        return pauseCause;
    }

    public void addBarrier(Barrier barrier) {
        Checks.checkNotNull(barrier);
        // resumeTtl is in seconds: a ttl of 30 added at time T gives T + 30000 ms, and 0 means no
        // deadline.
        barrier.setResumeBefore(barrier.getResumeTtl() == 0 ? Long.MAX_VALUE :
            System.currentTimeMillis() + barrier.getResumeTtl() * 1000);
        Logger2.log(LOG_TAG, "put barrier: " + barrier);
        barriers.put(barrier.getType(), barrier);
        // If the player is not active the barrier is only stored; the state listener pauses
        // playback once it turns active.
        if (player.getPlayerState().isActive()) {
            Logger2.log(LOG_TAG, "player in work loop, do pause...");
            player.pause();
            setPauseCause(barrier);
        }
    }

    public void removeBarrier(String type) {
        Checks.checkNotEmpty(type);
        Barrier r = barriers.get(type);
        if (r == null) {
            return;
        }
        Logger2.log(LOG_TAG, "remove barrier: " + r);
        // Removed before canResume, which only returns true once the map is empty.
        barriers.remove(type);
        if (canResume(r)) {
            Logger2.log(LOG_TAG, "barrier removed, do resume...");
            player.resume();
        }
    }

    public void start() {
        // Releases the handle from any earlier start before replacing it.
        release();
        player = new ExtendedRemotePlayerHandle(playerManager);
        player.addPlayerStateListener(stateListener);
    }

    public void release() {
        if (player != null) {
            player.release();
        }
    }
}
