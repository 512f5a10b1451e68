/* Stand-in for the reader framework's video settings (the video service key set by the player screen). */
package lib.reader.core.video.config;

public final class VideoConfig {

    public static String key;

    private VideoConfig() {
    }
}
