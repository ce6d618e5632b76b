/*
 * Finds, from the bytes at the input's position, where to continue a binary search for a
 * timestamp; resetBuffer frees the search buffer once seeking ends.
 */
package unnamed;

import androidx.media3.extractor.ExtractorInput;

import java.io.IOException;

public interface TimestampSeeker {

    SeekResult readSampleSeek(ExtractorInput input, long targetTimeUs) throws IOException;

    void resetBuffer();
}
