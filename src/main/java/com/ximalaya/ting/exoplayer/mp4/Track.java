package com.ximalaya.ting.exoplayer.mp4;

/**
 * One track of an MP4 file; a SampleTable keeps the track its samples belong to.
 */
final class Track {
}
