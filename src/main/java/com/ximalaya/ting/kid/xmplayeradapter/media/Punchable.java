package com.ximalaya.ting.kid.xmplayeradapter.media;

/**
 * Media whose play time counts toward punching. The entry id names what the punch is recorded
 * for.
 */
public interface Punchable {

    boolean isPunchEnabled();

    long getEntryId();
}
