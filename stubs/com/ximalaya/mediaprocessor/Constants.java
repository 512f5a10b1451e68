/* Stand-in for the in-house native audio processor's shared audio format settings (process-wide, writable). */
package com.ximalaya.mediaprocessor;

public class Constants {

    /** Sample rate of recorded and decoded PCM; the app lowers it at start-up. */
    public static int sample_rate_in_Hz = 44100;

    public static int nb_channels_single = 1;

    /** Channel count of stereo output; the app may set it to 1. */
    public static int nb_channels_double = 2;

    private Constants() {
    }
}
