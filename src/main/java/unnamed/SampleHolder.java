/*
 * Passes i and the constant 2 to SampleBase and keeps the given ByteBuffer2.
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
