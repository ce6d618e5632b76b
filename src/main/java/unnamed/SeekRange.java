/*
 * Maps playback times of a stream to positions in its data, and says how far the data goes.
 */
package unnamed;

public interface SeekRange {
    int getDataSize();

    long getDurationUs();

    long getPositionUs(long timeUs);
}
