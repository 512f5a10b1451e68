/* Stand-in for ExoPlayer 2.11's PlaybackParameters: speed and pitch. */
package com.google.android.exoplayer2;

public final class PlaybackParameters {
    public final float speed;
    public final float pitch;

    /**
     * Unlike ExoPlayer's, this constructor accepts a speed or pitch of zero or below.
     */
    public PlaybackParameters(float speed, float pitch) {
        this.speed = speed;
        this.pitch = pitch;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PlaybackParameters)) {
            return false;
        }
        PlaybackParameters p = (PlaybackParameters) o;
        return speed == p.speed && pitch == p.pitch;
    }

    @Override
    public int hashCode() {
        return 31 * Float.floatToIntBits(speed) + Float.floatToIntBits(pitch);
    }
}
