/* Stand-in for ExoPlayer 2.11's MediaSourceFactory. */
package com.google.android.exoplayer2.source;

import android.net.Uri;

public interface MediaSourceFactory {
    MediaSource createMediaSource(Uri uri);
}
