package com.ximalaya.ting.kid.data.web.internal.wrapper;

/**
 * Envelope of the play info endpoints; data carries the track's play info and entitlement flags.
 */
public class PlayInfoDataWrapper extends BaseWrapper<PlayInfoWrapper> {
}
