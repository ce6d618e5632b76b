/*
 * Looks up a playback position recorded for a media id outside the player. The app records no such
 * positions, so positionOf answers null and the player's own position stands.
 */
package unnamed;

public final class PlaybackPositions {
    private PlaybackPositions() {
    }

    public static Long positionOf(String mediaId) {
        return null;
    }
}
