/*
 * Takes one sample's bytes with its presentation time.
 */
package unnamed;

import androidx.media3.common.util.ParsableByteArray;

public interface DataSink {

    void consume(long timeUs, ParsableByteArray data);
}
