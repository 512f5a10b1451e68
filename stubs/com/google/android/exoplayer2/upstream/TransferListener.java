/* Stand-in for ExoPlayer 2.11's TransferListener: only a parameter type; no transfer events are reported. */
package com.google.android.exoplayer2.upstream;

public interface TransferListener {
}
