/*
 * Serves the plaintext of encrypted media, which is stored as 65536-byte plaintext segments of
 * 65552 bytes each on disk. open() checks the playback account and limits the readable range to
 * the plain length. read() finds the segment under the current position and reads its ciphertext
 * from the complete .enc file, the .partial file or the in-memory block cache. If none of these
 * has it, read() fetches it with an HTTP range download of a 1048832-byte block, which covers 16
 * stored segments. The segment is then decrypted with AES-GCM and kept as the single cached
 * segment. position and bytesRemaining advance with each copy, and close() zeroes the cached
 * plaintext.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;

import androidx.media3.datasource.BaseDataSource;
import androidx.media3.datasource.DataSpec;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Set;

import javax.crypto.AEADBadTagException;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.io.CloseableKt;

public final class CachingDataSource extends BaseDataSource {
    public final Context context;
    public final EncryptedMediaSpec contentSpec;
    /**
     * Set only when open() reached transferStarted, so close() calls transferEnded only once and
     * only after a real start.
     */
    public boolean opened;
    public Uri uri;
    /**
     * Offset into the plaintext where the next read begins.
     */
    public long position;
    public long bytesRemaining;
    /**
     * The one decrypted segment kept between reads; it is zeroed before being replaced or dropped.
     */
    public byte[] cachedSegment;
    /**
     * Index of cachedSegment, or -1 when no segment is held.
     */
    public long cachedSegmentIndex;

    public CachingDataSource(Context context, EncryptedMediaSpec contentSpec) {
        super(true);
        this.context = context;
        this.contentSpec = contentSpec;
        cachedSegmentIndex = -1;
    }

    /**
     * The plaintext is overwritten with zeros before the reference is dropped.
     */
    @Override
    public final void close() {
        byte[] segment = this.cachedSegment;
        if (segment != null) {
            Arrays.fill(segment, 0, segment.length, (byte) 0);
        }
        this.cachedSegment = null;
        cachedSegmentIndex = -1;
        uri = null;
        if (opened) {
            opened = false;
            transferEnded();
        }
    }

    /**
     * Returns the number of readable bytes. An account mismatch returns 0 without marking the
     * source opened. For a plain length of 100000 at position 30000, a length of -1 yields 70000
     * and a length of 10000 yields 10000.
     */
    @Override
    public final long open(DataSpec dataSpec) throws IOException {
        uri = dataSpec.uri;
        transferInitializing(dataSpec);
        MediaPlaybackCache cache = MediaPlaybackCache.INSTANCE;
        Long accountId = cache.getSessionUserId(context);
        EncryptedMediaSpec spec = this.contentSpec;
        long specAccountId = spec.accountId;
        if (accountId == null || accountId.longValue() != specAccountId) {
            Checks.warn("Playback account changed");
            return 0;
        }
        long requestedPosition = dataSpec.position;
        long contentLength = spec.plainLength;
        if (requestedPosition > contentLength) {
            throw new IOException("Position past the end");
        }
        position = requestedPosition;
        long requestedLength = dataSpec.length;
        bytesRemaining = requestedLength == -1 ? contentLength - requestedPosition : Math.min(requestedLength, contentLength - requestedPosition);
        opened = true;
        transferStarted(dataSpec);
        return bytesRemaining;
    }

    @Override
    public final Uri getUri() {
        return uri;
    }

    /**
     * Returns the bytes copied, or -1 at the end of the range or when the playback account
     * changed; a single call never crosses a segment boundary.
     */
    @Override
    public final int read(byte[] buffer, int offset, int readLength) {
        try {
            buffer.getClass();
            if (readLength == 0) {
                return 0;
            }
            long remaining = this.bytesRemaining;
            long retryAt = 0;
            if (remaining == 0) {
                return -1;
            }
            // For example, position 70000 lies in segment 1 at offset 4464, because 70000 / 65536
            // = 1.
            long segmentIndex = this.position / 65536;
            byte[] segmentData;
            segment:
            {
                if (segmentIndex != cachedSegmentIndex) {
                    // Only the last segment can be shorter: with a plain length of 100000, segment
                    // 1 holds 34464 bytes and reads 34480 stored bytes starting at 65552.
                    int segmentLength = (int) Math.min(65536, contentSpec.plainLength - segmentIndex * 65536);
                    // each stored segment carries a 16-byte authentication tag
                    long segmentFileOffset = segmentIndex * 65552;
                    // elapsedRealtime and lastLength record when the .partial file last grew,
                    // which decides when a download is forced.
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    long lastLength = -1;
                    int failures = 0;
                    // Repeats until the segment is found, each pass trying the files, then the
                    // block cache, then a download or a 100 ms wait; an interrupt ends it with
                    // InterruptedIOException.
                    while (!Thread.interrupted()) {
                        MediaPlaybackCache cache = MediaPlaybackCache.INSTANCE;
                        Long accountId = cache.getSessionUserId(context);
                        long specAccountId = contentSpec.accountId;
                        // The account is checked again on every pass, so a switch during a long
                        // wait stops the read.
                        if (accountId == null || accountId.longValue() != specAccountId) {
                            Checks.warn("Playback account changed");
                            return -1;
                        }
                        int readSize = segmentLength + 16;
                        File[] files = new File[]{null, null};
                        KeyValuePair pair = getCacheFiles();
                        File file = files[0] = (File) pair.first;
                        files[1] = (File) pair.second;
                        byte[] direct = null;
                        for (File file1 : ArraysKt.asList(files)) {
                            // The .enc file is used only when its length equals the encrypted
                            // length; the .partial file is used whenever it already extends past
                            // the segment.
                            if (!Objects2.equal(file1, file) || file1.length() == contentSpec.encryptedLength) {
                                if (file1.length() >= readSize + segmentFileOffset) {
                                    RandomAccessFile file2;
                                    try {
                                        // A file that cannot be opened is skipped and the next
                                        // candidate is tried.
                                        file2 = new RandomAccessFile(file1, "r");
                                    } catch (IOException ex) {
                                        continue;
                                    }
                                    byte[] data;
                                    try {
                                        data = new byte[readSize];
                                        file2.seek(segmentFileOffset);
                                        file2.readFully(data);
                                    } catch (Throwable exceptionFailure) {
                                        // A failed seek or read closes the file, keeping the close
                                        // error suppressed, and moves on to the next file.
                                        try {
                                            CloseableKt.closeFinally(file2, exceptionFailure);
                                            throw exceptionFailure;
                                        } catch (IOException ex) {
                                            continue;
                                        }
                                    }
                                    try {
                                        file2.close();
                                        direct = data;
                                        break;
                                    } catch (IOException ex) {
                                        // a file that cannot be closed is skipped
                                    }
                                }
                            }
                        }
                        if (direct == null) {
                            synchronized (contentSpec.blockCache) {
                                // The key is the start of the 1048832-byte block that holds the
                                // segment; stored offset 1114384, for segment 17, maps to key
                                // 1048832 at start 65552.
                                long cacheKey = segmentFileOffset / 1048832 * 1048832;
                                byte[] cachedBlock = (byte[]) contentSpec.blockCache.get(cacheKey);
                                if (cachedBlock != null) {
                                    int start = (int) (segmentFileOffset - cacheKey);
                                    int end = readSize + start;
                                    // A block shorter than the needed range, such as the final
                                    // block, only counts as a hit when the whole segment fits in
                                    // it.
                                    if (end <= cachedBlock.length) {
                                        ArraysKt.copyOfRangeToIndexCheck(end, cachedBlock.length);
                                        direct = Arrays.copyOfRange(cachedBlock, start, end);
                                        direct.getClass();
                                    }
                                }
                            }
                            if (direct == null) {
                                long fileLength = ((File) getCacheFiles().second).length();
                                long now = SystemClock.elapsedRealtime();
                                if (fileLength != lastLength) {
                                    lastLength = fileLength;
                                    elapsedRealtime = now;
                                }
                                // A download is forced when the segment lies more than 2097152
                                // bytes beyond the partial file or the file has not grown for 4 s.
                                // It also requires that downloads are not disabled and that any
                                // backoff has passed.
                                if ((segmentFileOffset - fileLength > 2097152 || now - elapsedRealtime > 4000) && !contentSpec.downloadDisabled && now >= retryAt) {
                                    try {
                                        // downloadSegment throws its IOExceptions undeclared; this keeps the checked catches below legal
                                        if (false) {
                                            throw (InterruptedIOException) null;
                                        }
                                        downloadSegment(segmentFileOffset);
                                        failures = 0;
                                        // After a successful download the loop runs again so the
                                        // segment is taken from the block cache.
                                        continue;
                                    } catch (InterruptedIOException ex) {
                                        throw ex;
                                    } catch (IOException ex) {
                                        failures++;
                                        // Backoff grows with each failure: 2000 ms after one, 4000
                                        // ms after two, and 8000 ms from the third on.
                                        retryAt = Math.min(1000 << Math.min(failures, 3), 8000) + now;
                                    }
                                }
                                try {
                                    // With nothing available yet, the loop polls every 100 ms for
                                    // the partial file to grow.
                                    Thread.sleep(100);
                                    continue;
                                } catch (InterruptedException ex) {
                                    throw new InterruptedIOException();
                                }
                            }
                        }
                        // Authentication failure surfaces as an IOException; the previous
                        // plaintext is zeroed only after the new segment has decrypted.
                        segmentData = decryptSegment(segmentIndex, segmentLength, direct);
                        byte[] previous = this.cachedSegment;
                        if (previous != null) {
                            Arrays.fill(previous, 0, previous.length, (byte) 0);
                        }
                        this.cachedSegment = segmentData;
                        cachedSegmentIndex = segmentIndex;
                        break segment;
                    }
                    throw new InterruptedIOException();
                }
                segmentData = this.cachedSegment;
                segmentData.getClass();
            }
            // For example, offset 4464 in a 34464-byte segment allows at most 30000 bytes, reduced
            // further by readLength and bytesRemaining.
            int segmentOffset = (int) (this.position - segmentIndex * 65536);
            int copied = (int) Math.min(readLength, Math.min(this.bytesRemaining, segmentData.length - segmentOffset));
            System.arraycopy(segmentData, segmentOffset, buffer, offset, copied);
            long pos = this.position;
            long copiedLong = copied;
            this.position = pos + copiedLong;
            this.bytesRemaining -= copiedLong;
            bytesTransferred(copied);
            return copied;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Downloads the whole 1048832-byte stored block that contains offset and adds it to the shared
     * block cache. The range end is inclusive and clamped, so a file with an encrypted length of
     * 1500000 gets bytes 1048832-1499999 for its last block.
     */
    public final void downloadSegment(long offset) {
        try {
            EncryptedMediaSpec spec = this.contentSpec;
            long segmentStart = offset / 1048832 * 1048832;
            long segmentEnd = Math.min(1048832 + segmentStart, spec.encryptedLength) - 1;
            URL url = new URL(spec.downloadUrl);
            // Only https is accepted, or plain http to a loopback host; any other URL disables
            // downloading for this spec before it throws.
            if (!Objects2.equal(url.getProtocol(), "https") && (!Objects2.equal(url.getProtocol(), "http") || !SetsKt.hashSetOf(new String[]{"127.0.0.1", "localhost", "::1"}).contains(url.getHost()))) {
                IOException unsafeError = new IOException("Unsafe download URL");
                spec.downloadDisabled = true;
                throw unsafeError;
            }
            URLConnection connection = url.openConnection();
            connection.getClass();
            HttpURLConnection http = (HttpURLConnection) connection;
            try {
                http.setConnectTimeout(15000);
                http.setReadTimeout(20000);
                int total = 0;
                // Redirects are not followed, so the range reply must come straight from this URL.
                http.setInstanceFollowRedirects(false);
                http.setRequestProperty("Range", "bytes=" + segmentStart + "-" + segmentEnd);
                int responseCode = http.getResponseCode();
                // A 4xx answer disables further downloads for this spec; other failures only
                // throw, which leaves retries to the backoff in read().
                if (400 <= responseCode && responseCode < 500) {
                    spec.downloadDisabled = true;
                    throw new IOException("Download URL refused");
                }
                // The reply must be 206 with a Content-Range that matches the requested span and
                // total exactly, or the bytes are rejected.
                if (responseCode != HttpURLConnection.HTTP_PARTIAL || !Objects2.equal(http.getHeaderField("Content-Range"), "bytes " + segmentStart + "-" + segmentEnd + "/" + spec.encryptedLength)) {
                    throw new IOException("Unexpected range response");
                }
                int expected = (int) (segmentEnd - segmentStart + 1);
                byte[] data = new byte[expected];
                InputStream inputStream = http.getInputStream();
                try {
                    // Loops because InputStream.read may return fewer bytes than asked, and it
                    // checks for interrupts between reads.
                    while (total < expected) {
                        if (Thread.interrupted()) {
                            throw new InterruptedIOException();
                        }
                        int read = inputStream.read(data, total, expected - total);
                        if (read < 0) {
                            throw new IOException("Range ended early");
                        }
                        total += read;
                    }
                } catch (Throwable failure) {
                    CloseableKt.closeFinally(inputStream, failure);
                    throw failure;
                }
                CloseableKt.closeFinally(inputStream, null);
                // Access is synchronized on blockCache because read() looks blocks up under the
                // same lock.
                synchronized (spec.blockCache) {
                    spec.blockCache.put(segmentStart, data);
                    // Keeps at most 12 blocks by removing the first key in the map's iteration
                    // order.
                    while (spec.blockCache.size() > 12) {
                        LinkedHashMap cache = spec.blockCache;
                        Set keys = cache.keySet();
                        keys.getClass();
                        cache.remove(CollectionsKt.first(keys));
                    }
                }
            } finally {
                http.disconnect();
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Returns the complete .enc file as first and the .partial file as second, both named by
     * mediaId inside a per-account directory under the app's files directory.
     */
    public final KeyValuePair getCacheFiles() throws IOException {
        EncryptedMediaSpec spec;
        File file = new File(context.getFilesDir().getCanonicalFile(), EncodingUtils.prefixed((spec = this.contentSpec).accountId, "media/"));
        long contentId;
        File encFile = new File(file, (contentId = spec.mediaId) + ".enc");
        File partialFile = new File(file, contentId + ".partial");
        return new KeyValuePair(encFile, partialFile);
    }

    /**
     * Decrypts one stored segment with AES-GCM. The 12-byte IV is the nonce prefix followed by the
     * 4-byte segment index, so the prefix must be at most 8 bytes or putInt throws. The 21 bytes
     * of associated data hold the asset id, plain length, index and a last-segment flag, so a
     * segment authenticates only at its own position with the matching flag.
     */
    public final byte[] decryptSegment(long segmentIndex, int length, byte[] data) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        EncryptedMediaSpec spec = this.contentSpec;
        long contentLength = spec.plainLength;
        // The last flag is 1 only when this segment ends exactly at the plain length.
        int isLast = 65536 * segmentIndex + length == contentLength ? 1 : 0;
        ByteBuffer buffer = ByteBuffer.allocate(12).put(spec.noncePrefix);
        int index = (int) segmentIndex;
        byte[] iv = buffer.putInt(index).array();
        byte[] aad = ByteBuffer.allocate(21).putLong(spec.assetId).putLong(contentLength).putInt(index).put((byte) isLast).array();
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // Mode 2 is Cipher.DECRYPT_MODE; the 128-bit tag matches the 16 extra bytes read for
            // each segment.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(spec.key, "AES"), new GCMParameterSpec(128, iv));
            cipher.updateAAD(aad);
            byte[] plain = cipher.doFinal(data);
            plain.getClass();
            return plain;
        } catch (AEADBadTagException e) {
            throw new IOException("Media segment failed authentication");
        }
    }

    /**
     * Throws any Throwable without declaring it by casting to an inferred unchecked type; the
     * return type lets callers write throw sneakyThrow(e).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
