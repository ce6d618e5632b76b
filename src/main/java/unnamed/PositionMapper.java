/*
 * Maps a time position in microseconds to a position of its own (e.g. a frame or block index).
 */
package unnamed;

public interface PositionMapper {
    long map(long positionUs);
}
