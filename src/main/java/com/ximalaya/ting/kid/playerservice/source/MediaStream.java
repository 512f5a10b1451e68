package com.ximalaya.ting.kid.playerservice.source;

import com.ximalaya.ting.kid.playerservice.model.Media;

/**
 * A source without indices, for live content; it is played through StreamMediaCamera.
 */
public interface MediaStream<T extends Media> extends MediaSource {
}
