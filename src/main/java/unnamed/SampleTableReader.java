/*
 * Walks two tables in step, one sample per advance. It reads each sample's offset from sizeTable
 * as a 64-bit or unsigned 32-bit value. When the sample reaches the next run start in chunkTable,
 * it reads that run's value and the start of the run after it.
 */
package unnamed;

import androidx.media3.common.ParserException;
import androidx.media3.common.util.ParsableByteArray;

public final class SampleTableReader {
    public final ParsableByteArray chunkTable;
    public final boolean use64BitOffsets;
    public int currentSample;
    public final int sampleCount;
    public long sampleOffset;
    public final ParsableByteArray sizeTable;
    public int remainingChunks;
    public int nextChunkStart;
    public int chunkSampleIndex;

    public SampleTableReader(ParsableByteArray chunkTable, ParsableByteArray sizeTable, boolean use64BitOffsets) throws ParserException {
        this.chunkTable = chunkTable;
        this.sizeTable = sizeTable;
        this.use64BitOffsets = use64BitOffsets;

        // Both tables are read from byte 12, where their entry counts begin.
        sizeTable.setPosition(12);
        this.sampleCount = sizeTable.readUnsignedIntToInt();

        chunkTable.setPosition(12);
        this.remainingChunks = chunkTable.readUnsignedIntToInt();

        // The first run must start at 1. Because nextChunkStart is left at 0, sample 0 always
        // triggers the first run read.
        Objects2.checkArgument("first_chunk must be 1", chunkTable.readInt() == 1);

        this.currentSample = -1;
    }

    /**
     * currentSample starts at -1, so advance must be called before the fields are read; it returns
     * false once sampleCount samples are done.
     */
    public final boolean advance() {
        currentSample++;
        if (currentSample == sampleCount) {
            return false;
        }

        sampleOffset = use64BitOffsets ? sizeTable.readLong() : sizeTable.readUnsignedInt();

        if (currentSample == nextChunkStart) {
            chunkSampleIndex = chunkTable.readUnsignedIntToInt();

            chunkTable.skipBytes(4);
            remainingChunks--;

            // Stored starts are 1-based: a start of 5 becomes index 4. After the last run, -1
            // never matches again.
            nextChunkStart = remainingChunks > 0 ? chunkTable.readUnsignedIntToInt() - 1 : -1;
        }

        return true;
    }
}
