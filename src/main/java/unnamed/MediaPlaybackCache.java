/*
 * Holds two registries of media key material, each keyed by an id built from the user and file
 * ids. openPlayback and openStream check a raw argument map against the active session's user and
 * fixed length limits. They return the id of a matching entry, or evict one entry not named in any
 * registered set before adding a new one. register records those protecting sets, and clear zeroes
 * the key and prefix bytes of every entry. trimCache deletes files under the media-open cache
 * folder until size and age limits hold.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.io.FilesKt;
import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;

import top.normetix.client.MainActivity;

public final class MediaPlaybackCache {
    public static final MediaPlaybackCache INSTANCE = new MediaPlaybackCache();

    /**
     * Maps a playback id to its PlaybackEntry; openPlayback keeps it at no more than 512 entries
     * by evicting one before each new insert.
     */
    public static final ConcurrentHashMap playbackEntries = new ConcurrentHashMap();
    /**
     * Not thread-safe by itself, so it is only touched inside the synchronized methods;
     * each value is a set of ids that eviction in both registries must skip.
     */
    public static final LinkedHashMap protectedIds = new LinkedHashMap();
    /**
     * Maps a playback id to a SourceEntry; openStream tries to hold it at 64 entries.
     */
    public static final ConcurrentHashMap sourceEntries = new ConcurrentHashMap();

    public static volatile PlaybackBridgeHandle bridgeHandle;

    /**
     * Entries are gathered before the maps are emptied so their key and prefix arrays can still be
     * overwritten with zeros afterwards; source entries also lose all their openers.
     */
    public static synchronized void clear() {
        Iterable<PlaybackEntry> toZero = CollectionsKt.toList(playbackEntries.values());

        playbackEntries.clear();
        protectedIds.clear();

        for (PlaybackEntry entry : toZero) {
            byte[] key = entry.key;
            Arrays.fill(key, 0, key.length, (byte) 0);

            byte[] prefix = entry.prefix;
            Arrays.fill(prefix, 0, prefix.length, (byte) 0);
        }

        Iterable<SourceEntry> toClose = CollectionsKt.toList(sourceEntries.values());

        sourceEntries.clear();

        for (SourceEntry entry : toClose) {
            byte[] key = entry.key;
            Arrays.fill(key, 0, key.length, (byte) 0);

            byte[] prefix = entry.prefix;
            Arrays.fill(prefix, 0, prefix.length, (byte) 0);

            // openers is locked on its own monitor, separate from the instance lock that clear
            // already holds.
            synchronized (entry.openers) {
                entry.openers.clear();
            }
        }
    }

    /**
     * A later call with the same id replaces the earlier set rather than merging with it.
     */
    public static synchronized void register(String playbackId, Set<String> files) {
        protectedIds.put(playbackId, files);
    }

    /**
     * Returns an id for these parameters, reusing a stored entry only if every field matches. A
     * non-numeric id throws NumberFormatException, and a wrong value type throws
     * ClassCastException.
     */
    public static synchronized String openPlayback(MainActivity activity, Map<String, Object> raw) throws IOException {
        long userId = Long.parseLong(String.valueOf(raw.get("user")));
        long fileId = Long.parseLong(String.valueOf(raw.get("id")));
        long cipherId = Long.parseLong(String.valueOf(raw.get("cipherId")));

        Object sizeValue = raw.get("size");
        long size = ((Number) sizeValue).longValue();

        Object shaValue = raw.get("sha");
        // The byte arrays are copied so that zeroing or storing them never touches the caller's
        // arrays.
        byte[] sha = Arrays.copyOf((byte[]) shaValue, ((byte[]) shaValue).length);

        Object keyValue = raw.get("key");
        byte[] key = Arrays.copyOf((byte[]) keyValue, ((byte[]) keyValue).length);

        Object prefixValue = raw.get("prefix");
        byte[] prefix = Arrays.copyOf((byte[]) prefixValue, ((byte[]) prefixValue).length);

        Object nameValue = raw.get("name");
        String name = (String) nameValue;

        Long sessionUserId = getSessionUserId(activity);
        // Size must lie in 1..2147483648, so 2147483648 passes and 2147483649 fails. sha and key
        // must be 32 bytes and prefix 8 bytes. The name must be at most 180 chars, must not be
        // ".", ".." or ".opening", and must contain no slash or backslash.
        if (sessionUserId == null || sessionUserId.longValue() != userId || userId <= 0L || fileId <= 0L || cipherId <= 0L
                || 1L > size || size >= 2147483649L || sha.length != 32 || key.length != 32 || prefix.length != 8
                || StringsKt.isBlank(name) || name.length() > 180
                || SetsKt.setOf(new String[]{".", "..", ".opening"}).contains(name)
                || StringsKt.contains(name, '/', false) || StringsKt.contains(name, '\\', false)) {
            throw new IllegalArgumentException("Failed requirement.");
        }

        String playbackId = "normetix-playback://" + userId + "/" + fileId;

        PlaybackEntry existing = (PlaybackEntry) playbackEntries.get(playbackId);
        if (existing != null) {
            // A repeat open must match the stored entry exactly, with byte arrays compared by
            // MessageDigest.isEqual; on success the fresh copies are zeroed because the entry
            // keeps its own arrays.
            if (existing.cipherId != cipherId || existing.size != size || !existing.name.equals(name)
                    || !MessageDigest.isEqual(existing.sha, sha)
                    || !MessageDigest.isEqual(existing.key, key)
                    || !MessageDigest.isEqual(existing.prefix, prefix)) {
                throw new IllegalArgumentException("Failed requirement.");
            }

            Arrays.fill(key, 0, key.length, (byte) 0);
            Arrays.fill(prefix, 0, prefix.length, (byte) 0);

            return playbackId;
        }

        // When full, the ids in all registered sets are merged. The first unprotected id in
        // ConcurrentHashMap iteration order, which is not insertion order, is removed and zeroed.
        // If every id is protected, IOException is thrown and nothing is added.
        if (playbackEntries.size() >= 512) {
            Iterable<Set<String>> files = protectedIds.values();

            ArrayList<String> mergedFiles = new ArrayList();
            for (Iterable<String> fileSet : files) {
                CollectionsKt.addAll(mergedFiles, fileSet);
            }
            Set<String> protectedFiles = CollectionsKt.toSet(mergedFiles);

            // evict the first entry that no registered set still references
            String evictKey = null;
            for (Object key2 : playbackEntries.keySet()) {
                if (!protectedFiles.contains((String) key2)) {
                    evictKey = (String) key2;
                    break;
                }
            }

            if (evictKey == null) {
                throw new IOException("Playback registry full");
            }

            PlaybackEntry removed = (PlaybackEntry) playbackEntries.remove(evictKey);
            if (removed != null) {
                byte[] removedKey = removed.key;
                Arrays.fill(removedKey, 0, removedKey.length, (byte) 0);

                byte[] removedPrefix = removed.prefix;
                Arrays.fill(removedPrefix, 0, removedPrefix.length, (byte) 0);
            }
        }

        // The entry takes ownership of the copied arrays; clear or a later eviction zeroes them.
        playbackEntries.put(playbackId, new PlaybackEntry(userId, fileId, cipherId, size, sha, key, prefix, name));
        return playbackId;
    }

    /**
     * Works like openPlayback without sha or name, taking a url of at most 4096 chars. A matching
     * entry gets the new url and is marked not stale; an entry with different parameters is
     * replaced by put under the same id.
     */
    public static synchronized String openStream(MainActivity activity, Map<String, Object> raw) throws IOException {
        long userId = Long.parseLong(String.valueOf(raw.get("user")));
        long fileId = Long.parseLong(String.valueOf(raw.get("id")));
        long cipherId = Long.parseLong(String.valueOf(raw.get("cipherId")));

        Object sizeValue = raw.get("size");
        long size = ((Number) sizeValue).longValue();

        Object keyValue = raw.get("key");
        byte[] key = Arrays.copyOf((byte[]) keyValue, ((byte[]) keyValue).length);

        Object prefixValue = raw.get("prefix");
        byte[] prefix = Arrays.copyOf((byte[]) prefixValue, ((byte[]) prefixValue).length);

        Object urlValue = raw.get("url");
        String url = (String) urlValue;

        Long sessionUserId = getSessionUserId(activity);
        if (sessionUserId == null || sessionUserId.longValue() != userId || userId <= 0L || fileId <= 0L || cipherId <= 0L
                || 1L > size || size >= 2147483649L || key.length != 32 || prefix.length != 8 || url.length() > 4096) {
            throw new IllegalArgumentException("Failed requirement.");
        }

        String playbackId = "normetix-playback://" + userId + "/" + fileId;

        SourceEntry existing = (SourceEntry) sourceEntries.get(playbackId);
        if (existing != null && existing.cipherId == cipherId && existing.size == size
                && MessageDigest.isEqual(existing.key, key)
                && MessageDigest.isEqual(existing.prefix, prefix)) {
            existing.url = url;
            existing.stale = false;

            Arrays.fill(key, 0, key.length, (byte) 0);
            Arrays.fill(prefix, 0, prefix.length, (byte) 0);

            return playbackId;
        }

        // An entry replaced under its own id frees no room. If every id is protected, nothing is
        // removed and the new entry is still added, so this map can grow past 64.
        if (existing == null && sourceEntries.size() >= 64) {
            Iterable<Set<String>> files = protectedIds.values();

            ArrayList<String> mergedFiles = new ArrayList();
            for (Iterable<String> fileSet : files) {
                CollectionsKt.addAll(mergedFiles, fileSet);
            }
            Set<String> protectedFiles = CollectionsKt.toSet(mergedFiles);

            // evict the first entry that no registered set still references
            String evictKey = null;
            for (Object key2 : sourceEntries.keySet()) {
                if (!protectedFiles.contains((String) key2)) {
                    evictKey = (String) key2;
                    break;
                }
            }

            if (evictKey != null) {
                SourceEntry removed = (SourceEntry) sourceEntries.remove(evictKey);
            }
        }

        sourceEntries.put(playbackId, new SourceEntry(userId, fileId, cipherId, size, key, prefix, url));
        return playbackId;
    }

    /**
     * Returns null unless a stored session exists and its "active" value equals Boolean.TRUE;
     * otherwise userId is parsed from the session's string form.
     */
    public static Long getSessionUserId(Context context) throws IOException {
        EncryptedStorage store = new EncryptedStorage(context);
        context.getSharedPreferences("normetix_session", Context.MODE_PRIVATE);

        Map<String, Object> session = store.loadSession();
        if (session == null || !Objects2.equal(session.get("active"), Boolean.TRUE)) {
            return null;
        }

        return NumberParser.parseLongOrNull(String.valueOf(session.get("userId")));
    }

    /**
     * Sums the length of every listed file, then walks them in FileAgeComparator order. openedFile
     * is never deleted but its size stays in the total.
     */
    public static void trimCache(Context context, File openedFile) {
        File cacheDir = new File(context.getCacheDir(), "media-open");
        FilteredSequence treeStream = new FilteredSequence(
                FilesKt.walkTopDown(cacheDir),
                true,
                file -> ((File) file).isFile()
        );

        List<File> files = CollectionsKt.sortedWith((Iterable) SequencesKt.toList(treeStream), new FileAgeComparator(8));

        long totalSize = 0L;
        for (File file : files) {
            totalSize += file.length();
        }

        // 259200000 ms is three days.
        long oldestAllowed = System.currentTimeMillis() - 259200000L;

        // delete files in sorted order until the cache is within its size and age limits
        for (File file : files) {
            // The walk stops at the first file that is within the limit (209715200 bytes, 200 MiB)
            // and newer than three days. For example, from 250 MiB it deletes files until 200 MiB
            // or less remain. A failed delete leaves the total unchanged.
            if (totalSize <= 209715200L && file.lastModified() > oldestAllowed) {
                break;
            }

            if (!Objects2.equal(file, openedFile)) {
                long size = file.length();
                if (file.delete()) {
                    totalSize -= size;
                }
            }
        }
    }
}
