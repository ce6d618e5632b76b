/*
 * Key material of one locally stored encrypted media file, registered for playback under its
 * normetix-playback id. The entry owns its key and prefix arrays; MediaPlaybackCache zeroes them
 * when the entry is evicted or cleared.
 */
package unnamed;

public final class PlaybackEntry {
    public final long userId;
    public final long fileId;
    public final long cipherId;
    public final long size;
    public final byte[] sha;
    public final byte[] key;
    public final byte[] prefix;
    public final String name;

    public PlaybackEntry(long userId, long fileId, long cipherId, long size, byte[] sha, byte[] key, byte[] prefix, String name) {
        this.userId = userId;
        this.fileId = fileId;
        this.cipherId = cipherId;
        this.size = size;
        this.sha = sha;
        this.key = key;
        this.prefix = prefix;
        this.name = name;
    }
}
