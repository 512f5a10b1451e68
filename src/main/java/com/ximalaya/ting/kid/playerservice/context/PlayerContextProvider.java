/*
 * Hands out the PlayerContext that PlayerGlobals.init and PlayerService read.
 */
package com.ximalaya.ting.kid.playerservice.context;

public interface PlayerContextProvider {
    PlayerContext getPlayerContext();
}
