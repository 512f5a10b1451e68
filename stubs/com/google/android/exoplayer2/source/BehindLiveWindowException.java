/* Stand-in for ExoPlayer 2.11's BehindLiveWindowException. */
package com.google.android.exoplayer2.source;

import java.io.IOException;

public final class BehindLiveWindowException extends IOException {
    public BehindLiveWindowException() {
    }
}
