/*
 * A source that may be seekable: its duration, whether it holds a frame, its position and seeking.
 */
package unnamed;

public interface SeekableSource {
    boolean isSeekable();

    long getDurationUs();

    boolean contains(Frame frame);

    long getPositionUs();

    void seekTo(long timeUs);
}
