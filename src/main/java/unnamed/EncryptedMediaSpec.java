/*
 * What CachingDataSource needs to serve one encrypted media file: its account and file ids, the
 * asset id and plain length bound into each segment's associated data, the stored length (each
 * 65536-byte segment gains a 16-byte tag), the AES key and nonce prefix, the range download url
 * (null for a local file) and the downloaded 1048832-byte blocks, kept in insertion order.
 */
package unnamed;

import java.util.LinkedHashMap;

public final class EncryptedMediaSpec {
    public final long accountId;
    public final long mediaId;
    public final long assetId;
    public final long plainLength;
    public final long encryptedLength;
    public final byte[] key;
    public final byte[] noncePrefix;
    public final String downloadUrl;
    public volatile boolean downloadDisabled;
    public final LinkedHashMap blockCache = new LinkedHashMap();

    public EncryptedMediaSpec(long accountId, long mediaId, long assetId, long plainLength, byte[] key, byte[] noncePrefix, String downloadUrl) {
        this.accountId = accountId;
        this.mediaId = mediaId;
        this.assetId = assetId;
        this.plainLength = plainLength;
        this.encryptedLength = plainLength + (plainLength + 65535) / 65536 * 16;
        this.key = key;
        this.noncePrefix = noncePrefix;
        this.downloadUrl = downloadUrl;
        this.downloadDisabled = downloadUrl == null;
    }
}
