/*
 * Seek map for content of unknown duration: getDurationUs reports -1 and every requested time maps
 * to position 0.
 */
package unnamed;

import androidx.media3.extractor.SeekMap;

public final class UnknownSeekMap extends SeekMap.Unseekable implements SeekRange {

    @Override public final int getDataSize() { return -2147483647; }

    @Override public final long getDurationUs() { return -1L; }

    @Override public final long getPositionUs(long timeUs) { return 0L; }
    
    public UnknownSeekMap(long durationUs) {
        super(durationUs);
    }
}
