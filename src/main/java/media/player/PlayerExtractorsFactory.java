package media.player;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;

/**
 * Extractor settings for progressive media. The flags are kept for the TS extractor.
 */
class PlayerExtractorsFactory implements ExtractorsFactory {

    private int tsExtractorFlags;

    public synchronized PlayerExtractorsFactory setTsExtractorFlags(int flags) {
        this.tsExtractorFlags = flags;
        return this;
    }
}
