package com.ximalaya.ting.exoplayer.mp4;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;

/**
 * Sample table for one track in the MP4 file.
 */
final class SampleTable {

  public final Track track;

  /** Sample offsets in bytes. */
  public final long[] offsets;

  /** Sample sizes in bytes. */
  public final int[] sizes;

  /** Maximum size of the samples in bytes. */
  public final int maximumSize;

  /** Sample timestamps in microseconds. */
  public final long[] timestampsUs;

  /** Sample flags. */
  public final int[] flags;

  /** Media duration of the track in microseconds. */
  public final long durationUs;

  /** Number of samples. */
  public final int sampleCount;

  /**
   * @param offsets Sample offsets in bytes.
   * @param sizes Sample sizes in bytes.
   * @param maximumSize The maximum size of an individual sample in the sample array, in bytes.
   * @param timestampsUs Sample timestamps in microseconds.
   * @param flags Sample flags.
   * @param durationUs The total duration in microseconds.
   */
  public SampleTable(Track track, long[] offsets, int[] sizes, int maximumSize, long[] timestampsUs,
                     int[] flags, long durationUs) {
    // All four per-sample arrays must have the same length. Index i describes the same sample in
    // each of them.
    Assertions.checkArgument(sizes.length == timestampsUs.length);
    Assertions.checkArgument(offsets.length == timestampsUs.length);
    Assertions.checkArgument(flags.length == timestampsUs.length);
    this.track = track;
    this.offsets = offsets;
    this.sizes = sizes;
    this.maximumSize = maximumSize;
    this.timestampsUs = timestampsUs;
    this.flags = flags;
    this.durationUs = durationUs;
    // Equals the length of every per-sample array, because the checks above enforce that.
    this.sampleCount = offsets.length;

    if (flags.length > 0) {
      // Marks the final sample so the reader sees where the track ends. This writes into the
      // caller's flags array. An empty table gets no mark.
      flags[flags.length - 1] |= C.BUFFER_FLAG_LAST_SAMPLE;
    }
  }

  /**
   * Returns the index of the synchronization sample before or at {@code timeUs},
   * or -1 if there is none.
   */
  public int findSyncBefore(long timeUs) {
    // Returns the last index whose timestamp is at or before timeUs, or -1 if timeUs precedes
    // every sample; then the loop is skipped. Timestamps must be ascending.
    int startIndex = Util.binarySearchFloor(timestampsUs, timeUs, true,
        false);
    for (int i = startIndex; i >= 0; i--) {
      if ((flags[i] & C.BUFFER_FLAG_KEY_FRAME) != 0) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Returns the index of the synchronization sample at or after {@code timeUs}.
   * If {@code timeUs} is before the first sync sample, this method returns the index of the first
   * sync sample. If there is no such sample, -1 is returned.
   */
  public int findSyncAfter(long timeUs) {
    // Returns the first index whose timestamp is at or after timeUs. If every sample is earlier it
    // returns the array length, and the loop is skipped.
    int startIndex = Util.binarySearchCeil(timestampsUs, timeUs, true,
        false);
    for (int i = startIndex; i < timestampsUs.length; i++) {
      if ((flags[i] & C.BUFFER_FLAG_KEY_FRAME) != 0) {
        return i;
      }
    }
    return -1;
  }

}
