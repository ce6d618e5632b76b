/*
 * Key material and download url of one encrypted media file streamed by HTTP range requests,
 * registered under its normetix-playback id. openers holds the media specs opened from it, which
 * share one block cache; clear empties it under its own lock.
 */
package unnamed;

import java.util.ArrayList;

public final class SourceEntry {
    public final long userId;
    public final long fileId;
    public final long cipherId;
    public final long size;
    public final byte[] key;
    public final byte[] prefix;
    public volatile String url;
    public volatile boolean stale;
    public final ArrayList<EncryptedMediaSpec> openers = new ArrayList<>();

    public SourceEntry(long userId, long fileId, long cipherId, long size, byte[] key, byte[] prefix, String url) {
        this.userId = userId;
        this.fileId = fileId;
        this.cipherId = cipherId;
        this.size = size;
        this.key = key;
        this.prefix = prefix;
        this.url = url;
    }
}
