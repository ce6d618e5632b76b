/*
 * A DecoderInputBuffer (padding 2) that keeps the given ParsableByteArray.
 */
package unnamed;

import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.decoder.DecoderInputBuffer;

public final class SampleHolder extends DecoderInputBuffer
{
    public final ParsableByteArray buffer;

    public SampleHolder(int i, ParsableByteArray bytebuffer2)
    {
        super(i, 2);
        buffer = bytebuffer2;
    }
}
