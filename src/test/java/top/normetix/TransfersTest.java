/*
 * Checks the transfers channel against WorkManager with the app started by AppHarness: schedule
 * and sync enqueue unique work per user, and the worker calls startTransfer back on the same
 * channel. The lock held in PushHelper's static fields decides whether the UI or a worker may
 * transfer. Before each test the device is made online and the lock cleared. The until helper
 * keeps settling the Dart side for up to 20 seconds. The settled helper waits until the newest
 * work of a unique name has finished, or has run and been enqueued again. Received Dart lines are
 * searched as text to see what was asked.
 */
package top.normetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import console.DartSide;
import top.normetix.migration.FlutterTransferWorker;
import unnamed.ChatNotifier;
import unnamed.PushHelper;

/** Background transfers through top.normetix/transfers and WorkManager, and the lock they share. */
@RunWith(RobolectricTestRunner.class)
public class TransfersTest extends AppHarness {

    /**
     * Also the channel the worker uses to call Dart, so received lines are matched with this
     * prefix.
     */
    private static final String CHANNEL = "top.normetix/transfers";

    @Before
    public void freeTheLockAndGoOnline() {
        // The device is online (Robolectric's default network is not connected).
        ConnectivityManager network = context.getSystemService(ConnectivityManager.class);
        // Both the legacy NetworkInfo and the active network's capabilities are set, so either
        // view reports a connected network.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), capabilities);
        // These statics outlive a test, so a holder or busy flag from the previous test would
        // otherwise block the lock.
        PushHelper.activeTag = null;
        PushHelper.activeId = null;
        PushHelper.busy = false;
    }

    private DartSide.Reply send(String method, Object arguments) {
        return dart.call(CHANNEL, method, arguments);
    }

    private Object ok(String method, Object arguments) {
        DartSide.Reply reply = send(method, arguments);
        assertTrue(method + ": " + reply, reply.implemented && !reply.isError());
        return reply.value;
    }

    private List<WorkInfo> work(String uniqueName) throws Exception {
        return WorkManager.getInstance(context).getWorkInfosForUniqueWork(uniqueName).get();
    }

    /** The newest work of that unique name (a sync appends to the finished one). */
    private WorkInfo last(String uniqueName) throws Exception {
        // Throws on an empty list, so call it only after the unique name has been enqueued.
        List<WorkInfo> all = work(uniqueName);
        return all.get(all.size() - 1);
    }


    private void until(BooleanSupplier done) {
        // Past the deadline the final check fails with every line Dart received, to show what the
        // worker asked.
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            DartSide.settle(20);
        }
        assertTrue("timed out; Dart got " + dart.received, done.getAsBoolean());
    }

    /** The notification channels of the foreground starts the workers asked WorkManager's service for. */
    private List<String> foregroundChannels() {
        List<String> channels = new ArrayList<>();
        // Drains the started-service queue, so a later call sees only services started after this
        // one; only ACTION_START_FOREGROUND intents are counted.
        for (Intent intent; (intent = shadowOf(context).getNextStartedService()) != null; ) {
            if ("ACTION_START_FOREGROUND".equals(intent.getAction())) {
                channels.add(((Notification) intent.getParcelableExtra("KEY_NOTIFICATION")).getChannelId());
            }
        }
        return channels;
    }

    /** Whether Dart was asked to transfer for user 7 in that mode. */
    private boolean asked(String mode) {
        // Matches the JSON text, so the user must appear as the number 7 and the mode as a quoted
        // string.
        return dart.received.stream().anyMatch(line -> line.startsWith("call " + CHANNEL + " startTransfer")
                && line.contains("\"user\":7") && line.contains("\"mode\":\"" + mode + "\""));
    }

    private WorkInfo.State settled(String uniqueName) {
        until(() -> {
            try {
                WorkInfo info = last(uniqueName);
                // RUNNING is still going and ENQUEUED with no attempt has not run yet; ENQUEUED
                // after an attempt means the run asked for a retry, which counts as settled, as do
                // the finished states.
                return info.getState() != WorkInfo.State.RUNNING
                        && (info.getState() != WorkInfo.State.ENQUEUED || info.getRunAttemptCount() > 0);
            } catch (Exception e) {
                // Checked exceptions from the future are wrapped because BooleanSupplier cannot
                // throw them.
                throw new AssertionError(e);
            }
        });
        try {
            return last(uniqueName).getState();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void scheduleRunsTheWorkerWhichAsksDartToTransferAndSucceeds() throws Exception {
        // Besides the class-name tag, the work carries only flutter-media-user:7; the run asks
        // Dart in mode transfers, calls finishTransfer, frees the lock and starts one foreground
        // notification on media-transfers.
        ok("schedule", map("user", 7L));
        assertEquals(Arrays.asList("flutter-media-user:7"), new ArrayList<>(tagsWithoutClass(work("flutter-media-uploads:7").get(0))));
        assertEquals(WorkInfo.State.SUCCEEDED, settled("flutter-media-uploads:7"));
        assertTrue(dart.received.toString(), asked("transfers"));
        assertTrue(dart.received.toString(), dart.received.stream().anyMatch(line -> line.startsWith("call " + CHANNEL + " finishTransfer")));
        assertEquals(null, PushHelper.activeTag);
        assertEquals(Arrays.asList("media-transfers"), foregroundChannels());
    }

    @Test
    public void aTransferDartLeavesUnfinishedIsRetried() throws Exception {
        // Dart answering startTransfer with true leaves the work enqueued after one attempt
        // instead of succeeding.
        dart.answers.put(CHANNEL + " startTransfer", true);
        ok("schedule", map("user", 7L, "downloading", true));
        assertEquals(WorkInfo.State.ENQUEUED, settled("flutter-media-uploads:7"));
        assertEquals(1, work("flutter-media-uploads:7").get(0).getRunAttemptCount());
        assertTrue(dart.received.toString(), asked("transfers"));
    }

    @Test
    public void claimReleaseAndStopRequestsFollowTheLockHolder() {
        // A UI claim stores tag "ui" and id "ui:" plus the lease; the same lease claims again
        // while another is refused, and releasing a different lease keeps the holder.
        assertEquals(true, ok("claim", map("lease", "upload")));
        assertEquals("ui", PushHelper.activeTag);
        assertEquals("ui:upload", PushHelper.activeId);
        assertEquals(true, ok("claim", map("lease", "upload")));
        assertEquals(false, ok("claim", map("lease", "other")));
        // A stop is only requested of a worker, and only a worker sees it.
        ok("requestStop", null);
        assertEquals(false, PushHelper.busy);
        assertEquals(false, ok("stopRequested", null));
        ok("release", map("lease", "other"));
        assertEquals("ui", PushHelper.activeTag);
        ok("release", map("lease", "upload"));
        assertEquals(null, PushHelper.activeTag);

        // While the worker transfers, Dart on its channel claims with the worker's lease and is
        // asked to stop.
        List<Object> duringTransfer = new ArrayList<>();
        // The printer sees each line as Dart receives it, so these nested calls run while the
        // worker's startTransfer is pending: the claim succeeds whatever lease is named, and
        // stopRequested turns true only after requestStop.
        dart.printer = line -> {
            if (line.startsWith("call " + CHANNEL + " startTransfer")) {
                duringTransfer.add(dart.call(CHANNEL, "claim", map("lease", "ignored")).value);
                duringTransfer.add(dart.call(CHANNEL, "stopRequested", null).value);
                duringTransfer.add(dart.call(CHANNEL, "requestStop", null).value);
                duringTransfer.add(dart.call(CHANNEL, "stopRequested", null).value);
            }
        };
        ok("schedule", map("user", 7L));
        until(() -> duringTransfer.size() == 4);
        assertEquals(Arrays.asList(true, false, null, true), duringTransfer);
        until(() -> PushHelper.activeTag == null);
        assertEquals(false, PushHelper.busy);
    }

    @Test
    public void cancelCancelsOnlyThatUsersWork() throws Exception {
        // While the app holds the lock, the workers cannot take it and wait for a retry.
        ok("claim", map("lease", "upload"));
        // With the UI holding the lock, both users' workers run once and are enqueued again;
        // cancel then reaches only user 7's newest work, and Dart is never asked anything on this
        // channel.
        ok("schedule", map("user", 7L));
        ok("schedule", map("user", 8L));
        assertEquals(WorkInfo.State.ENQUEUED, settled("flutter-media-uploads:7"));
        assertEquals(WorkInfo.State.ENQUEUED, settled("flutter-media-uploads:8"));
        ok("cancel", map("user", 7L));
        until(() -> {
            try {
                return last("flutter-media-uploads:7").getState() == WorkInfo.State.CANCELLED;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(WorkInfo.State.ENQUEUED, last("flutter-media-uploads:8").getState());
        assertTrue(dart.received.toString(), dart.received.stream().noneMatch(line -> line.startsWith("call " + CHANNEL)));
    }

    @Test
    public void syncEnqueuesAnExpeditedSyncThatOnlyTransfersWhileTheAppIsAway() throws Exception {
        // While the app is in front, the sync work carries tag flutter-sync-user:7, needs a
        // connected network, succeeds, and asks Dart nothing.
        assertTrue(ChatNotifier.inAppActive);
        ok("sync", map("user", 7L));
        WorkInfo sync = work("flutter-sync:7").get(0);
        assertEquals(Arrays.asList("flutter-sync-user:7"), new ArrayList<>(tagsWithoutClass(sync)));
        assertEquals(NetworkType.CONNECTED, sync.getConstraints().getRequiredNetworkType());
        assertEquals(WorkInfo.State.SUCCEEDED, settled("flutter-sync:7"));
        assertTrue(dart.received.toString(), dart.received.stream().noneMatch(line -> line.startsWith("call " + CHANNEL)));

        // Once paused and stopped, the next sync asks Dart in mode sync, succeeds, and starts no
        // foreground service.
        app.pause().stop();
        ok("sync", map("user", 7L));
        until(() -> asked("sync"));
        assertEquals(WorkInfo.State.SUCCEEDED, settled("flutter-sync:7"));
        assertEquals(Arrays.asList(), foregroundChannels());
        // Brings the activity back to resumed, the state stopApp pauses from.
        app.restart().resume();
    }

    @Test
    public void legacyCallsListDescribeAndRetireTheOldTaggedWork() throws Exception {
        WorkManager manager = WorkManager.getInstance(context);
        // The one-hour delay keeps both requests enqueued for the whole test; the download is told
        // apart by its extra media-download-user:7 tag.
        OneTimeWorkRequest upload = new OneTimeWorkRequest.Builder(FlutterTransferWorker.class)
                .setInitialDelay(1, TimeUnit.HOURS).addTag("media-user:7").build();
        OneTimeWorkRequest download = new OneTimeWorkRequest.Builder(FlutterTransferWorker.class)
                .setInitialDelay(1, TimeUnit.HOURS).addTag("media-user:7").addTag("media-download-user:7").build();
        manager.enqueue(Arrays.asList(upload, download)).getResult().get();

        // Only the upload's id is listed, both requests are described, and retireLegacyDownloads
        // cancels only the download, while retireLegacy cancels the rest and empties the list.
        assertEquals(Arrays.asList(upload.getId().toString()), ok("legacyUploads", map("user", 7L)));
        assertEquals(2, ((List<?>) ok("describeLegacy", map("user", 7L))).size());
        ok("retireLegacyDownloads", map("user", 7L));
        assertEquals(WorkInfo.State.CANCELLED, manager.getWorkInfoById(download.getId()).get().getState());
        assertEquals(WorkInfo.State.ENQUEUED, manager.getWorkInfoById(upload.getId()).get().getState());
        ok("retireLegacy", map("user", 7L));
        assertEquals(WorkInfo.State.CANCELLED, manager.getWorkInfoById(upload.getId()).get().getState());
        assertEquals(Arrays.asList(), ok("legacyUploads", map("user", 7L)));
    }

    @Test
    public void badCallsAnswerTransferOwnerFailedAndUnknownOnesAreNotImplemented() {
        // User 0, no user and null arguments each fail with transfer_owner_failed, as does sync
        // for user -1; an unknown method answers not implemented.
        for (Object arguments : Arrays.asList(map("user", 0L), map("now", true), null)) {
            DartSide.Reply reply = send("schedule", arguments);
            assertEquals(String.valueOf(arguments), "transfer_owner_failed", reply.errorCode);
        }
        assertEquals("transfer_owner_failed", send("sync", map("user", -1L)).errorCode);
        assertEquals(false, send("upload", null).implemented);
    }

    private static List<String> tagsWithoutClass(WorkInfo info) {
        // WorkManager adds the worker's class name as a tag, so it is dropped to compare only the
        // app's own tags.
        List<String> tags = new ArrayList<>(info.getTags());
        tags.remove(FlutterTransferWorker.class.getName());
        return tags;
    }
}
