/*
 * Maps a time position in microseconds to a position of its own (e.g. a frame or block index).
 */
package unnamed;

public interface nd {
    long h(long positionUs);
}
