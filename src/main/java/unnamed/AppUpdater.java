/*
 * Handles app updates over a method channel and an event channel. Incoming calls reach a
 * TaggedHandler, downloads run on a dedicated thread, and event maps are posted to the
 * main thread for the sink set by onListen. startDownload allows one live download at a time and
 * only HTTPS URLs without user info. matchesChecksum checks a file by size and SHA-256 digest, and
 * verifyApkSignature checks package name, version code and signing certificates against the
 * installed app. When the preference key is absent, construction also records whether the
 * installed package's entries indicate arm64 only.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipFile;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

import top.normetix.client.MainActivity;

public final class AppUpdater implements StreamHandler {

    /**
     * Read buffer size for hashing, 32 KiB.
     */
    private static final int CHUNK_SIZE = 32768;
    /**
     * Inclusive upper bound for the size argument: 250 MiB, that is 262144000 bytes.
     */
    private static final long MAX_APK_SIZE = 250L * 1024 * 1024;

    private static final String ARG_EXPECTED_SIZE = "size";

    private static final String PREFERENCE_FILE = "updates";
    private static final String KEY_PREFER_ARM64 = "prefer_arm64";

    private static final String UPDATES_DIR_NAME = "updates";

    /**
     * Every constructed updater is added here in construction order, and this class never removes
     * one.
     */
    public static final LinkedHashSet<AppUpdater> instances = new LinkedHashSet<>();

    public final MainActivity activity;
    public final ChannelWrapper updateChannel;
    public final EventStreamChannel eventChannel;
    public final SharedPreferences prefs;
    public final Handler mainHandler;
    public final AtomicBoolean cancelRequested;
    public final File updatesDir;
    /**
     * True when Build.SUPPORTED_ABIS includes arm64-v8a; only then is the APK inspected.
     */
    public final boolean prefersArm64;
    public EventSink eventSink;
    /**
     * The last started download thread; startDownload refuses to start another while it is alive.
     */
    public Thread downloadThread;

    public AppUpdater(MainActivity activity, BinaryMessenger messenger) {
        // getClass() here only forces a NullPointerException on a null messenger.
        messenger.getClass();

        this.activity = activity;
        this.updateChannel = new ChannelWrapper(messenger, "top.normetix/update");
        this.eventChannel = new EventStreamChannel(messenger, "top.normetix/update_events");
        this.prefs = activity.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);

        mainHandler = new Handler(Looper.getMainLooper());
        cancelRequested = new AtomicBoolean(false);
        updatesDir = new File(activity.getCacheDir(), UPDATES_DIR_NAME);
        String[] supportedAbis = Build.SUPPORTED_ABIS;
        supportedAbis.getClass();
        prefersArm64 = ArraysKt.contains(supportedAbis, "arm64-v8a");

        instances.add(this);
        eventChannel.setStreamHandler(this);

        // StaleUpdateCleanupTask runs on its own thread, in parallel with the rest of the constructor.
        new Thread(new StaleUpdateCleanupTask(17, this)).start();

        // The preference is computed only once, and an existing key is never recomputed.
        if (!prefs.contains(KEY_PREFER_ARM64)) {
            SharedPreferences.Editor editor = prefs.edit();
            boolean prefer = false;
            if (prefersArm64) {
                // Compares the set derived from the installed APK's entries with {"arm64-v8a"};
                // any failure, including on close, counts as no preference
                try (ZipFile zip = new ZipFile(activity.getApplicationInfo().sourceDir)) {
                    Enumeration entries = zip.entries();
                    entries.getClass();
                    // Zip entries pass through ElementFunction steps 7, 8 and 9 before being
                    // collected. Set.equals compares contents, so the empty set, the singleton or
                    // the LinkedHashSet form can each be compared with the singleton.
                    Sequence entrySequence = SequencesKt.asSequence(CollectionsKt.iterator(entries));
                    ElementFunction firstStep = new ElementFunction(7);
                    TransformedSequence transformed = new TransformedSequence(entrySequence, firstStep, 1);
                    ElementFunction secondStep = new ElementFunction(8);
                    Sequence filtered = new FilteredSequence(transformed, true, secondStep);
                    ObjectCallback mapper = new ElementFunction(9);
                    Iterator iterator = filtered.iterator();
                    Set abis;
                    if (!iterator.hasNext()) {
                        abis = SetsKt.emptySet();
                    } else {
                        Object first = mapper.invoke(iterator.next());
                        if (!iterator.hasNext()) {
                            abis = SetsKt.setOf(first);
                        } else {
                            AbstractCollection collection = new LinkedHashSet<>();
                            collection.add(first);
                            while (iterator.hasNext()) {
                                collection.add(mapper.invoke(iterator.next()));
                            }
                            abis = (Set) collection;
                        }
                    }
                    prefer = abis.equals(SetsKt.setOf("arm64-v8a"));
                } catch (Throwable ignored) {
                    prefer = false;
                }
            }
            editor.putBoolean(KEY_PREFER_ARM64, prefer).apply();
        }

        // Installed last, so incoming calls are handled only after the arm64 preference has been
        // written.
        updateChannel.setMessageHandler(new TaggedHandler(21, this));
    }

    /**
     * Accepts only a 32-byte digest (256 bits, the SHA-256 length) and joins the per-byte text
     * from ElementFunction(10) with no separator.
     */
    public static String encodeHex(byte[] digest) throws IOException {
        if (digest.length != 256 / Byte.SIZE) {
            Checks.requireFailed("Failed requirement.");
            return null;
        }
        return ArraysKt.joinToString(digest, "", "", "", -1, "...", new ElementFunction(10));
    }

    public static long readSize(MethodCall call) {
        Object value = call.argument(ARG_EXPECTED_SIZE);
        // A missing size argument fails here with a NullPointerException; any Number type is
        // accepted and truncated to long.
        value.getClass();
        long size = ((Number) value).longValue();
        // Valid sizes run from 1 to 262144000 inclusive, so 0 or 262144001 triggers
        // Checks.requireFailed.
        if (!(1 <= size && size < MAX_APK_SIZE + 1)) {
            Checks.requireFailed("Failed requirement.");
            return 0;
        }
        return size;
    }

    public static boolean matchesChecksum(File file, byte[] checksum, long expectedSize)
            throws IOException, NoSuchAlgorithmException {
        // A wrong length rejects the file before any hashing, e.g. a 1000-byte file against an
        // expected 1024.
        if (!file.isFile() || file.length() != expectedSize) return false;
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        try (var stream = new FileInputStream(file)) {
            byte[] buffer = new byte[CHUNK_SIZE];
            for (int bytesRead; ; ) {
                // Each read adds only the bytes actually read, so a short final chunk is hashed
                // exactly.
                if ((bytesRead = stream.read(buffer)) < 0) break;
                md.update(buffer, 0, bytesRead);
            }
        }
        // MessageDigest.isEqual compares the whole arrays, so a checksum of the wrong length never
        // matches.
        return MessageDigest.isEqual(md.digest(), checksum);
    }

    public void startDownload(String url, byte[] checksum, long expectedSize, long versionCode)
                throws MalformedURLException {
        Thread current = downloadThread;
        // Only one download may be in flight, while a finished or never-started thread lets a new
        // one begin.
        if (current != null && current.isAlive()) {
            Checks.fail("Check failed.");
            return;
        }
        var updateUrl = new URL(url);
        // The URL must use https and carry no user-info part; new URL has already thrown
        // MalformedURLException on bad syntax.
        if (!(updateUrl.getProtocol().equals("https") && updateUrl.getUserInfo() == null)) {
            Checks.requireFailed("Failed requirement.");
            return;
        }
        cancelRequested.set(false);

        // ApkDownloadTask receives the checksum, expected size, parsed URL and version code, and
        // downloadThread is assigned only after start.
        Thread thread = new Thread(new ApkDownloadTask(this, checksum, expectedSize,
                updateUrl, versionCode));
        thread.start();
        downloadThread = thread;
    }

    public void sendEvent(Map data) {
        // Events are posted to the main looper, so UpdateEventTask runs on the main thread whatever
        // thread calls this.
        UpdateEventTask task = new UpdateEventTask(this, data, 29);
        mainHandler.post(task);
    }

    public void verifyApkSignature(File file, long expectedCode)
                throws PackageManager.NameNotFoundException {
        var pm = activity.getPackageManager();
        // Reads the archive's package info with its certificates; a null result, meaning the file
        // could not be parsed, raises Checks.requireFailed.
        var downloadInfo = pm.getPackageArchiveInfo(file.getPath(),
                PackageManager.GET_SIGNATURES);
        if (downloadInfo != null) {
            var currentInfo = pm.getPackageInfo(activity.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // API 28 and up use the long version code, and older levels read the int versionCode
            // field.
            long downloadCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    ? downloadInfo.getLongVersionCode() : downloadInfo.versionCode;
            if (Intrinsics.areEqual(downloadInfo.packageName, currentInfo.packageName)
                    && downloadCode == expectedCode) {

                Signature[] downloadCerts = downloadInfo.signatures;
                if (downloadCerts != null) {
                    // Certificates are compared as sets of their char strings, so order and
                    // duplicates do not matter; the update needs a non-empty set equal to the
                    // installed app's.
                    ArrayList downloadSignatures = new ArrayList<>(downloadCerts.length);
                    for (Signature signature : downloadCerts) {
                        downloadSignatures.add(signature.toCharsString());
                    }
                    Collection downloadSet = CollectionsKt.toSet(downloadSignatures);
                    if (!downloadSet.isEmpty()) {
                        Signature[] currentCerts = currentInfo.signatures;
                        if (currentCerts == null) {
                            Checks.requireFailed("Required value was null.");
                            return;
                        }
                        ArrayList currentSignatures = new ArrayList<>(currentCerts.length);
                        for (Signature signature : currentCerts) {
                            currentSignatures.add(signature.toCharsString());
                        }
                        if (downloadSet.equals(CollectionsKt.toSet(currentSignatures))) {
                            return;
                        }
                    }
                    // An empty certificate set or any mismatch ends here with Checks.fail.
                    Checks.fail("Update is not signed by Acme");
                    return;
                } else {
                    Checks.requireFailed("Required value was null.");
                    return;
                }
            } else {
                // Reached when the package name differs or the version code is not the expected
                // one.
                Checks.fail("Wrong update package");
                return;
            }
        } else {
            Checks.requireFailed("Required value was null.");
        }
    }

    @Override
    public void onListen(Object arguments, EventSink eventsObj) {
        // The sink is replaced on each listen and set to null on cancel.
        eventSink = eventsObj;
    }

    @Override
    public void onCancel(Object arguments) {
        eventSink = null;
    }

}
