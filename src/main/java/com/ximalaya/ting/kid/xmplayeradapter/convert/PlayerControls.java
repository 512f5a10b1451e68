package com.ximalaya.ting.kid.xmplayeradapter.convert;

import com.ximalaya.ting.kid.playerservice.PlayerHandle;
import com.ximalaya.ting.kid.playerservice.model.PlayerState;
import com.ximalaya.ting.kid.playerservice.model.SchedulingType;
import com.ximalaya.ting.kid.playerservice.model.config.Configuration;

/**
 * Responsible for controlling <code>PlayerHandle</code>.
 */
public class PlayerControls {

    /**
     * Retrieves current playback speed.
     *
     * @return playback speed
     */
    public static float getSpeed(PlayerHandle playerHandle) {
        // Falls back to normal speed, 1x, when there is no handle or configuration.
        if (playerHandle == null || playerHandle.getConfiguration() == null) {
            return 1f;
        }

        return playerHandle.getConfiguration().getSpeed();
    }

    /**
     * Checks if the player is active.
     *
     * @param playerHandle the player handle to check
     * @return true if active, false otherwise.
     */
    public static boolean isActive(PlayerHandle playerHandle) {
        if (playerHandle == null) {
            return false;
        }

        // Uses the state's isRunning(), which is not the same check as isActive() used by
        // togglePlayback.
        return playerHandle.getPlayerState().isRunning();
    }

    /**
     * Toggles playback or pause state.
     *
     * @param playerHandle playerHandle to operate on
     */
    public static void togglePlayback(PlayerHandle playerHandle) {
        if (playerHandle == null) {
            return;
        }

        // The first matching state wins, so an active player is paused even if other flags also
        // hold. Any state matching none of the branches is left untouched.
        PlayerState playerState = playerHandle.getPlayerState();
        if (playerState.isActive()) {
            playerHandle.pause();
        } else if (playerState.isError()) {
            playerHandle.retry();
        } else if (playerState.isIdle()) {
            // An idle player starts from the head of the schedule rather than resuming.
            playerHandle.schedule(SchedulingType.HEAD);
        } else if (playerState.isSuspended() ||
                playerState.isInterrupted()) {
            playerHandle.resume();
        }
    }

    /**
     * Sets playback speed.
     *
     * @param speed speed to set
     */
    public static void setSpeed(PlayerHandle playerHandle, float speed) {
        if (playerHandle == null || playerHandle.getConfiguration() == null) {
            return;
        }

        // The configuration is changed and then passed back through setConfiguration so the handle
        // applies the new speed.
        Configuration configuration = playerHandle.getConfiguration();
        configuration.setSpeed(speed);
        playerHandle.setConfiguration(configuration);
    }

    /**
     * Checks if player is inactive.
     *
     * @param playerHandle the player handle to check
     * @return true if player is inactive, false otherwise
     */
    public static boolean isInactive(PlayerHandle playerHandle) {
        // With no handle, the player counts as inactive.
        if (playerHandle == null) {
            return true;
        }

        PlayerState ps = playerHandle.getPlayerState();
        // Inactive means neither active, paused nor stopped.
        return !ps.isActive() && !ps.isPausedState() && !ps.isStoppedState();
    }

    /**
     * Checks if the player is in a playable state.
     *
     * @param playerHandle the player handle to check
     * @return true if there is no player handle or its state is playable, false otherwise
     */
    public static boolean hasPlayableState(PlayerHandle playerHandle) {
        // With no handle, the state counts as playable.
        if (playerHandle == null) {
            return true;
        }

        PlayerState ps = playerHandle.getPlayerState();
        return ps.isBeforeReady() || ps.isFinished();
    }
}
