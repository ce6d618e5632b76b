/*
 * Downloads an update APK in the background, resuming a partial file when possible, and reports
 * progress, cancellation, readiness or failure through the updater's sendEvent. run first clears
 * the updates directory of files for other digests and reuses an existing .apk that already passes
 * AppUpdater.matchesChecksum. Otherwise it streams into a .part file while hashing it with
 * SHA-256. Only after both the byte count and the hash match is the part renamed to the .apk,
 * after which the updater's signature check runs and a ready event follows.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;

import javax.net.ssl.HttpsURLConnection;

public final class ApkDownloadTask implements Runnable {

    public final AppUpdater downloader;
    public final byte[] expectedDigest;
    public final long expectedSize;
    public final URL url;
    public final long versionCode;

    public ApkDownloadTask(
            AppUpdater downloader,
            byte[] expectedDigest,
            long expectedSize,
            URL url,
            long versionCode
    ) {
        this.downloader = downloader;
        this.expectedDigest = expectedDigest;
        this.expectedSize = expectedSize;
        this.url = url;
        this.versionCode = versionCode;
    }

    @Override
    public void run() {
        AppUpdater downloader = this.downloader;
        byte[] expectedDigest = this.expectedDigest;
        long expectedSize = this.expectedSize;
        URL url = this.url;
        long versionCode = this.versionCode;
        try {
            File updatesDir = downloader.updatesDir;
            // The directory is created before listing; listFiles yields null when it is not a
            // directory, which the check below tolerates.
            updatesDir.mkdirs();
            String digestText = AppUpdater.encodeHex(expectedDigest);
            File[] children = updatesDir.listFiles();
            if (children != null) {
                // Remove every file that does not belong to the expected digest
                ArrayList<File> stale = new ArrayList<>();
                for (File file : children) {
                    String name = file.getName();
                    String prefix;
                    // Only the name up to its last dot is compared, so with digest text d both
                    // d.apk and d.part survive, while everything else is removed, including names
                    // without a dot.
                    int extensionIndex = name.lastIndexOf(".");
                    if (extensionIndex == -1) {
                        prefix = name;
                    } else {
                        prefix = name.substring(0, extensionIndex);
                    }
                    if (!prefix.equals(digestText)) {
                        stale.add(file);
                    }
                }
                for (File file : stale) {
                    file.delete();
                }
            }
            File digestApk = new File(updatesDir, digestText + ".apk");
            if (!AppUpdater.matchesChecksum(digestApk, expectedDigest, expectedSize)) {
                long received = 0;
                File partialApk = new File(updatesDir, digestText + ".part");
                // A part already as long as the expected size cannot be resumed with a range
                // request, so it is discarded and the download restarts from zero.
                if (partialApk.length() >= expectedSize) {
                    partialApk.delete();
                }
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                if (partialApk.isFile() && partialApk.length() > 0) {
                    // Hash the already downloaded part so the download can resume
                    try (FileInputStream partialInput = new FileInputStream(partialApk)) {
                        byte[] buf = new byte[32 * 1024];
                        int read;
                        while ((read = partialInput.read(buf)) >= 0) {
                            digest.update(buf, 0, read);
                            received += read;
                        }
                    }
                }
                long lastReport = 0;
                // The first progress event reports the resumed offset, which is zero for a fresh
                // download.
                downloader.sendEvent(MapBuilder.mapOf(new KeyValuePair[] {
                        new KeyValuePair("type", "progress"),
                        new KeyValuePair("received", received)
                }));
                try {
                    HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                    // Redirects are not followed, so a 3xx reply fails the response-code checks
                    // below.
                    connection.setInstanceFollowRedirects(false);
                    connection.setConnectTimeout(15_000);
                    connection.setReadTimeout(60_000);
                    if (received > 0) {
                        // Requests only the bytes after the part; with 400 bytes on disk the
                        // header is bytes=400-.
                        connection.setRequestProperty("Range", "bytes=" + received + "-");
                    }
                    try {
                        int responseCode = connection.getResponseCode();
                        if (received > 0 && responseCode == HttpURLConnection.HTTP_OK) {
                            // Server ignored the range and sends the whole file
                            digest.reset();
                            received = 0;
                        } else if (received > 0) {
                            if (responseCode != HttpURLConnection.HTTP_PARTIAL) {
                                throw new IllegalStateException("APK download failed");
                            }
                        } else if (responseCode != HttpURLConnection.HTTP_OK) {
                            throw new IllegalStateException("APK download failed");
                        }
                        long contentLength = connection.getContentLengthLong();
                        // A declared length must equal what is still missing, e.g. expected 1000
                        // with 400 received requires 600; -1 means no length was sent and is
                        // accepted.
                        if (contentLength != -1 && contentLength != expectedSize - received) {
                            throw new IllegalStateException("APK size mismatch");
                        }
                        // Appends only when resuming; after a 200 reply to a range request
                        // received is zero here, so the part is overwritten from the start.
                        boolean partialExists = received > 0;
                        try (
                                InputStream input = connection.getInputStream();
                                FileOutputStream output =
                                        new FileOutputStream(partialApk, partialExists)) {
                            byte[] buf = new byte[32 * 1024];
                            while (true) {
                                // The flag is checked before every read; when it is set, a
                                // cancelled event is sent and the .part stays on disk, so a later
                                // run resumes from it.
                                if (downloader.cancelRequested.get()) {
                                    downloader.sendEvent(Collections.singletonMap("type", "cancelled"));
                                    return;
                                }
                                int read = input.read(buf);
                                if (read < 0) {
                                    break;
                                }
                                received += read;
                                // Fails as soon as the stream runs past the expected size, before
                                // the extra bytes are hashed or written.
                                if (received > expectedSize) {
                                    throw new IllegalStateException(
                                            "APK exceeds declared size");
                                }
                                digest.update(buf, 0, read);
                                output.write(buf, 0, read);
                                // Progress is reported after each further 64 KiB, not on every 32
                                // KiB read.
                                if (received - lastReport >= 64 * 1024) {
                                    downloader.sendEvent(MapBuilder.mapOf(new KeyValuePair[] {
                                            new KeyValuePair("type", "progress"),
                                            new KeyValuePair("received", received)
                                    }));
                                    lastReport = received;
                                }
                            }
                        }
                    } finally {
                        // Runs on every exit from the request, including the early return on
                        // cancellation.
                        connection.disconnect();
                    }
                    // The digest also covers the resumed bytes hashed earlier, so this checks the
                    // whole file against the expected digest.
                    if (received != expectedSize
                            || !MessageDigest.isEqual(digest.digest(), expectedDigest)) {
                        throw new IllegalStateException("APK integrity check failed");
                    }
                    if (!partialApk.renameTo(digestApk)) {
                        throw new IllegalStateException("Cannot save APK");
                    }
                } catch (IllegalStateException error) {
                    partialApk.delete();
                    throw error;
                }
            }
            // Runs both for a freshly downloaded APK and for a cached one that passed the
            // checksum.
            downloader.verifyApkSignature(digestApk, versionCode);
            downloader.sendEvent(Collections.singletonMap("type", "ready"));
        } catch (Exception cause) {
            downloader.sendEvent(Collections.singletonMap("type", "failed"));
        }
    }
}
