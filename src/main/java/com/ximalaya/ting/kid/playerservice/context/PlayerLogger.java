/*
 * Gives callers a static logging entry point that forwards to the logger stored in PlayerGlobals,
 * and leaves the actual writing to subclasses.
 */
package com.ximalaya.ting.kid.playerservice.context;

import com.ximalaya.ting.kid.playerservice.internal.PlayerGlobals;

public abstract class PlayerLogger {

    /**
     * Throws NullPointerException if PlayerGlobals.init has not run yet or the context supplied no
     * logger.
     */
    public static void log(String tag, String s) {
        PlayerGlobals.getPlayerLogger().write(tag, s);
    }

    protected abstract void write(String tag, String s);
}
