/*
 * Runs one of many unrelated background or callback jobs, chosen by the integer `type` given at
 * construction, on whatever thread executes it. Every job reads its inputs from the same three
 * untyped argument fields and casts them to the types that job expects. Several jobs do blocking
 * work such as content-resolver queries, file copies, key derivation or audio release, then post
 * their result to a main-thread Handler. Some jobs chain on to another `TaskRunnable3`: key
 * derivation (type 0) posts a type-1 task that stores the PIN, and the ringtone chooser (type 5)
 * posts a type-6 task that sends the reply.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioTrack;
import android.media.metrics.LogSessionId;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.util.Base64;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.SurfaceView;

import androidx.work.impl.ExecutionListener;
import androidx.work.impl.WorkerWrapper;
import androidx.work.impl.model.WorkGenerationalId;
import androidx.work.impl.model.WorkSpecKt;

import com.google.firebase.messaging.FirebaseMessagingService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.util.Log;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.analytics.MediaMetricsListener;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.source.MediaSource.MediaPeriodId;

import com.google.android.datatransport.TransportScheduleCallback;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.backends.TransportBackend;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.common.base.Function;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.SettableFuture;

import kotlin.Unit;
import livekit.org.webrtc.EglRenderer;

import top.normetix.migration.CallActionReceiver;

/** Runnable that performs one of several small tasks, selected by {@link #type}. */
public final class TaskRunnable3 implements Runnable {
    /**
     * Selects the branch of `run`. Any value without its own case, including values above 27,
     * falls into the default future-transform branch.
     */
    public final int type;
    /**
     * The meaning of the three argument fields depends entirely on `type`. Each branch casts them
     * to different classes, so a task built with mismatched arguments fails with a
     * ClassCastException only when it runs.
     */
    public final Object firstArg;
    public final Object secondArg;
    public final Object thirdArg;

    /**
     * Builds a type-8 event-scheduling task. The scheduler, the transport target and the event are
     * kept in that order, because case 8 reads them back that way. `config` is not stored.
     */
    public TaskRunnable3(EventScheduler scheduler, TransportContext context, TransportScheduleCallback config, EventInternal event) {
        this.type = 8;
        this.firstArg = scheduler;
        this.secondArg = context;
        this.thirdArg = event;
    }

    /**
     * General constructor: the caller supplies `type` and the three arguments in the order the
     * matching case of `run` expects. For example, case 5 posts `(outcome, methodResult,
     * controller, 6)` for case 6.
     */
    public TaskRunnable3(Object firstArg, Object secondArg, Object thirdArg, int type) {
        this.type = type;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
    }

    /**
     * Builds a type-16 custom-command task. `action` goes into `firstArg` and the player wrapper
     * into `secondArg`, matching the casts in case 16. `sessionHost` is not stored.
     */
    public TaskRunnable3(SessionHost sessionHost, ControllerFacade playerWrapper, String action, Bundle extras) {
        this.type = 16;
        this.secondArg = playerWrapper;
        this.firstArg = action;
        this.thirdArg = extras;
    }

    /**
     * Builds the type-1 task that case 0 posts after key derivation. The salt goes into
     * `firstArg`, the derived hash into `secondArg` and the callback into `thirdArg`. A null hash
     * means derivation failed.
     */
    public TaskRunnable3(byte[] hash, ResultCallback resultCallback, byte[] salt) {
        this.type = 1;
        this.secondArg = hash;
        this.thirdArg = resultCallback;
        this.firstArg = salt;
    }

    /**
     * Serves one method-channel call against the media source handler for case 22. It computes a
     * reply value off the main thread and always posts exactly one reply to the handler's main
     * Handler: a value reply, an unknown-method reply, or an error reply when any Exception
     * escapes.
     */
    private final void handleMethodCall() {
        MethodCall callRequest = (MethodCall) this.firstArg;
        MediaSourceHandler mediaSourceHandler = (MediaSourceHandler) this.secondArg;
        // Every reply is posted through this Handler, so `methodResult` is only touched on the
        // Handler's thread, never on the worker thread.
        Handler handler = mediaSourceHandler.mainHandler;
        MethodResult methodResult = (MethodResult) this.thirdArg;
        try {
            Object value = null;
            // Inside the labeled block, `break reply` means the method was handled and `value`
            // should be sent back. A plain `break` out of the switch means no name matched, so
            // control falls through to the unknown-method reply below the switch.
            reply: {
                String method = callRequest.method;
                // The switch first dispatches on the method name's hashCode and then confirms the
                // match with `equals`. A hash collision with a different name therefore breaks to
                // the unknown-method path rather than running the wrong handler.
                switch (method.hashCode()) {
                    case 3530753: {
                        if (!method.equals("size")) break;
                        // Reports the byte size of the content at the given uri by stat-ing a
                        // freshly opened descriptor.
                        ParcelFileDescriptor descriptor = mediaSourceHandler.openDescriptor(
                                mediaSourceHandler.toUri((String) callRequest.argument("uri")));
                        long statSize;
                        try {
                            statSize = descriptor.getStatSize();
                        } catch (Throwable throwable) {
                            // The normal close runs only when `getStatSize` succeeds. On failure,
                            // the descriptor and the error go to `CoreUtil.close` and the
                            // error is rethrown to the outer catch, which posts the error reply.
                            CoreUtil.close(descriptor, throwable);
                            throw throwable;
                        }
                        descriptor.close();
                        value = statSize;
                        break reply;
                    }
                    case 3496342: {
                        if (!method.equals("read")) break;
                        // Calling `getClass()` on each argument makes a missing `handle` or `max`
                        // fail with a NullPointerException. The outer catch turns that into the
                        // error reply.
                        Object handleArg = callRequest.argument("handle");
                        handleArg.getClass();
                        int handle = ((Number) handleArg).intValue();
                        Object maxArg = callRequest.argument("max");
                        maxArg.getClass();
                        int max = ((Number) maxArg).intValue();
                        // At most 1 MiB may be read per call.
                        if (1 <= max && max < 1048577) {
                            // Handles come from `sources`, which `open` and `closeSource`
                            // fill and empty. A handle that was never opened, or was
                            // already closed, finds no entry here.
                            Object entry = mediaSourceHandler.sources.get(handle);
                            if (entry != null) {
                                FileInputStream input = (FileInputStream) ((KeyValuePair) entry).second;
                                // The buffer is allocated at the full requested size up front.
                                // This is why `max` is capped at 1048576 bytes just above.
                                byte[] buffer = new byte[max];
                                int offset;
                                int read;
                                // Keeps reading until `max` bytes are gathered or the stream
                                // reports end of input. A single `read` may return fewer bytes
                                // than asked, so one call is not enough.
                                for (offset = 0; offset < max; offset += read) {
                                    read = input.read(buffer, offset, max - offset);
                                    if (read < 0) {
                                        break;
                                    }
                                }
                                // A short read is trimmed so the caller sees how many bytes
                                // remain. For example, with max = 4096 and 1000 bytes left in the
                                // file, the first read returns 1000 and the next returns -1, so
                                // offset = 1000 and a 1000-byte copy is returned. An empty array
                                // signals end of file.
                                value = offset == max ? buffer : Arrays.copyOf(buffer, offset);
                                break reply;
                            }
                            Checks.fail("Required value was null.");
                            break reply;
                        }
                        Checks.requireFailed("Failed requirement.");
                        break reply;
                    }
                    case 3417674: {
                        if (!method.equals("open")) break;
                        // `start` is read as a Number and widened to long, so the caller may send
                        // any integer type. A missing `start` fails the `getClass()` null check.
                        Uri uri = mediaSourceHandler.toUri((String) callRequest.argument("uri"));
                        Object start = callRequest.argument("start");
                        start.getClass();
                        value = mediaSourceHandler.open(uri, ((Number) start).longValue());
                        break reply;
                    }
                    case 1979178243: {
                        if (!method.equals("processPhoto")) break;
                        // The job id names the cache file, so it must be a UUID before
                        // processing starts.
                        String job = (String) callRequest.argument("job");
                        MediaSourceHandler.requireUuid(job);
                        Uri uri = mediaSourceHandler.toUri((String) callRequest.argument("uri"));
                        Object high = callRequest.argument("high");
                        Boolean yes = Boolean.TRUE;
                        // The `high` and `avatar` flags count as set only when the argument equals
                        // Boolean.TRUE. A missing flag, or a non-boolean one, is treated as false.
                        value = mediaSourceHandler.cachedInfo(job, uri, Objects2.equal(high, yes),
                                Objects2.equal(callRequest.argument("avatar"), yes));
                        break reply;
                    }
                    case 1090594823: {
                        if (!method.equals("release")) break;
                        // Releases whatever the handler holds for this uri. The reply value stays
                        // null.
                        mediaSourceHandler.delete(mediaSourceHandler.toUri((String) callRequest.argument("uri")));
                        break reply;
                    }
                    case 94756344: {
                        if (!method.equals("close")) break;
                        Object handleArg = callRequest.argument("handle");
                        handleArg.getClass();
                        mediaSourceHandler.closeSource(((Number) handleArg).intValue());
                        break reply;
                    }
                    case -318184504: {
                        if (!method.equals("preview")) break;
                        value = mediaSourceHandler.thumbnailBytes(mediaSourceHandler.toUri((String) callRequest.argument("uri")));
                        break reply;
                    }
                    case -450004177: {
                        if (!method.equals("metadata")) break;
                        Uri uri = mediaSourceHandler.toUri((String) callRequest.argument("uri"));
                        value = mediaSourceHandler.loadInfo(Objects2.equal(callRequest.argument("video"), Boolean.TRUE), uri);
                        break reply;
                    }
                    case -892494554: {
                        if (!method.equals("staged")) break;
                        Uri uri = mediaSourceHandler.toUri((String) callRequest.argument("uri"));
                        // Only `file:` uris are released. Staged content uris are left untouched,
                        // and either way the reply carries null.
                        if (Objects2.equal(uri.getScheme(), "file")) {
                            mediaSourceHandler.delete(uri);
                        }
                        break reply;
                    }
                    case -2041629616: {
                        if (!method.equals("discardProcessed")) break;
                        String job = (String) callRequest.argument("job");
                        MediaSourceHandler.requireUuid(job);
                        // Removes the cached output for the job, named by appending the job id to
                        // `media-source-`; for example, job `abc` maps to
                        // `cache/media-source-abc`. The boolean from `delete` is ignored, so a
                        // file that is already gone still gets a normal null reply.
                        new File(mediaSourceHandler.context.getCacheDir(), "media-source-".concat(job)).delete();
                        break reply;
                    }
                    default:
                        break;
                }
                // Unknown method.
                handler.post(new ReplyTask(methodResult, 7));
                return;
            }
            // `value` is cast to Serializable. A method whose result is not Serializable fails
            // here and falls into the error reply instead.
            handler.post(new ValueReplyTask(methodResult, (Serializable) value, 3));
        } catch (Exception exception) {
            // Any checked or runtime exception from the handlers, including ClassCastException or
            // NullPointerException from bad arguments, becomes the error reply. Errors such as
            // OutOfMemoryError are not caught.
            handler.post(new ReplyTask(methodResult, 8));
        }
    }

    @Override
    public final void run() {
        // Each case returns on its own, so at most one branch runs per call.
        switch (this.type) {
            default: {
                // Default branch: transforms the outcome of a finished `task` with `mapper` and
                // stores it into `future`. It is meant to run only after `task` has completed,
                // since it reads the result with `getDone` rather than waiting.
                ListenableFuture task = (ListenableFuture) this.firstArg;
                SettableFuture future = (SettableFuture) this.secondArg;
                Function mapper = (Function) this.thirdArg;
                Object value;
                try {
                    // Each failure of the source is copied into the target future: a cancellation
                    // cancels it without interrupting, an ExecutionException passes on its cause
                    // (or itself when the cause is null), and runtime exceptions or Errors are set
                    // as the failure.
                    value = Futures.getDone(task);
                } catch (CancellationException cancellationException) {
                    future.cancel(false);
                    return;
                } catch (ExecutionException executionException) {
                    Throwable cause = executionException.getCause();
                    future.setException(cause != null ? cause : executionException);
                    return;
                } catch (RuntimeException runtimeException) {
                    future.setException(runtimeException);
                    return;
                } catch (Error error) {
                    future.setException(error);
                    return;
                }
                try {
                    // A throw from the mapper also fails the target future instead of escaping
                    // `run`.
                    future.set(mapper.apply(value));
                } catch (Throwable throwable) {
                    future.setException(throwable);
                }
                return;
            }
            case 27: {
                WorkProcessor jobManager = (WorkProcessor) this.firstArg;
                ResultFuture resultFuture = (ResultFuture) this.secondArg;
                WorkerWrapper workItem = (WorkerWrapper) this.thirdArg;
                // If the worker's result future fails or is interrupted, `reschedule` keeps its
                // default of true, so a failed run asks to be scheduled again.
                boolean reschedule = true;
                try {
                    // This is a blocking get, so this case must run once `resultFuture` has
                    // completed, or on a thread that may block.
                    reschedule = (Boolean) resultFuture.get();
                } catch (InterruptedException | ExecutionException exception) {
                }
                // Removal of the worker and notification of listeners happen under the manager's
                // lock, so they cannot interleave with other registrations on the same lock.
                synchronized (jobManager.lock) {
                    WorkGenerationalId workId = WorkSpecKt.generationalId(workItem.getWorkSpec());
                    String workSpecId = workId.getWorkSpecId();
                    // The worker is removed only if the map still holds this exact instance. A
                    // newer worker registered under the same work-spec id in the meantime is left
                    // in place.
                    if (jobManager.getWorker(workSpecId) == workItem) {
                        jobManager.removeWorker(workSpecId);
                    }
                    androidx.work.Logger.get().debug(WorkProcessor.TAG, WorkProcessor.class.getSimpleName() + " " + workSpecId
                            + " executed; reschedule = " + reschedule);
                    // Every registered listener hears of the completion while the lock is held, in
                    // registration order.
                    ArrayList listeners = jobManager.listeners;
                    int size = listeners.size();
                    for (int index = 0; index < size; index++) {
                        ((ExecutionListener) listeners.get(index)).onExecuted(workId, reschedule);
                    }
                }
                return;
            }
            case 26: {
                ((SurfaceBinder) this.firstArg).bind((SurfaceView) this.secondArg, (ShutdownTask) this.thirdArg);
                return;
            }
            case 25: {
                EventForwarder forwarder = (EventForwarder) this.firstArg;
                Pair pair = (Pair) this.secondArg;
                LoadEventInfo loadInfo = (LoadEventInfo) this.thirdArg;
                // Forwards a load-completed event to the owner's listener. The Pair carries the
                // window index (first) and the period id (second).
                forwarder.owner.listener.onLoaded((Integer) pair.first, (MediaPeriodId) pair.second, loadInfo);
                return;
            }
            case 24: {
                EventForwarder forwarder = (EventForwarder) this.firstArg;
                Pair pair = (Pair) this.secondArg;
                Exception exception = (Exception) this.thirdArg;
                // Same unpacking as the load event, but forwards a load error together with its
                // exception.
                forwarder.owner.listener.onError((Integer) pair.first, (MediaPeriodId) pair.second, exception);
                return;
            }
            case 23: {
                EventForwarder forwarder = (EventForwarder) this.firstArg;
                Pair pair = (Pair) this.secondArg;
                MediaLoadData loadData = (MediaLoadData) this.thirdArg;
                // Same unpacking, forwarding the selection data.
                forwarder.owner.listener.onSelected((Integer) pair.first, (MediaPeriodId) pair.second, loadData);
                return;
            }
            case 22: {
                // The whole method-channel dispatch lives in `handleMethodCall`, which posts its
                // own reply.
                this.handleMethodCall();
                return;
            }
            case 21: {
                MediaSourceHandler mediaSourceHandler = (MediaSourceHandler) this.firstArg;
                Uri uri = (Uri) this.secondArg;
                MethodResult reply = (MethodResult) this.thirdArg;
                try {
                    // Asks to keep read access to the picked uri across restarts; flag 1 is
                    // Intent.FLAG_GRANT_READ_URI_PERMISSION. Providers that do not offer
                    // persistable grants throw, and that failure is ignored so the pick still
                    // succeeds.
                    mediaSourceHandler.context.getContentResolver().takePersistableUriPermission(uri, 1);
                } catch (Throwable throwable) {
                }
                try {
                    // These defaults hold when the provider returns no row or null columns: the
                    // name `file`, and a size of -1 that triggers the descriptor fallback below.
                    String name = "file";
                    long size = -1L;
                    // Only the display name and size columns are requested, so the column indexes
                    // 0 and 1 below refer to them.
                    Cursor cursor = mediaSourceHandler.context.getContentResolver()
                            .query(uri, new String[]{"_display_name", "_size"}, null, null, null);
                    if (cursor != null) {
                        try {
                            if (cursor.moveToFirst()) {
                                if (!cursor.isNull(0)) {
                                    String string = cursor.getString(0);
                                    string.getClass();
                                    // Display names are cut to 200 characters before they go into
                                    // the reply.
                                    name = StringUtils.truncate(200, string);
                                }
                                if (!cursor.isNull(1)) {
                                    size = cursor.getLong(1);
                                }
                            }
                        } catch (Throwable throwable) {
                            CoreUtil.close(cursor, throwable);
                            throw throwable;
                        }
                        cursor.close();
                    }
                    // Fall back to the descriptor when the provider reports no size.
                    if (size < 0L) {
                        // If the provider reports no size, opening the content directly gives its
                        // stat size. A failure here escapes to the catch below and produces the
                        // error reply.
                        ParcelFileDescriptor descriptor = mediaSourceHandler.openDescriptor(uri);
                        try {
                            size = descriptor.getStatSize();
                        } catch (Throwable throwable) {
                            CoreUtil.close(descriptor, throwable);
                            throw throwable;
                        }
                        descriptor.close();
                    }
                    // A failure of `getType` is wrapped rather than thrown. Because of that, a
                    // missing or failing MIME type just becomes an empty string and does not fail
                    // the whole pick.
                    Object type;
                    try {
                        type = mediaSourceHandler.context.getContentResolver().getType(uri);
                    } catch (Throwable throwable) {
                        type = new ErrorWrapper(throwable);
                    }
                    String mimeType = (String) (!(type instanceof ErrorWrapper) ? type : null);
                    String mime = mimeType == null ? "" : mimeType;
                    KeyValuePair[] entries = new KeyValuePair[4];
                    String uriString = uri.toString();
                    entries[0] = new KeyValuePair("uri", uriString);
                    entries[1] = new KeyValuePair("name", name);
                    entries[2] = new KeyValuePair("mime", mime);
                    Long boxedSize = size;
                    entries[3] = new KeyValuePair("size", boxedSize);
                    // Builds the reply map with exactly four keys: `uri`, `name`, `mime` and
                    // `size`. `size` is a Long and may still be -1 if the descriptor reports an
                    // unknown size.
                    Map map = MapBuilder.mapOf(entries);
                    // The success reply is posted to the main Handler and returns at once, so the
                    // error post below runs only when an Exception was caught.
                    mediaSourceHandler.mainHandler.post(new CallTimeoutTask(reply, map, 18));
                    return;
                } catch (Exception exception) {
                }
                // Reached only when the query, the descriptor fallback or building the map threw.
                mediaSourceHandler.mainHandler.post(new ErrorTask(reply, 1));
                return;
            }
            case 20: {
                SessionController controller = (SessionController) this.firstArg;
                SessionRequest request = (SessionRequest) this.thirdArg;
                // Preparation and registration happen only on the first call. Once the controller
                // reports ready, repeated runs do nothing.
                if (!controller.isReady()) {
                    controller.prepare();
                    SessionStores.register(controller.sessionStore, request);
                }
                return;
            }
            case 19: {
                KeyEventHolder holder = (KeyEventHolder) this.firstArg;
                KeyRequest keyRequest = (KeyRequest) this.secondArg;
                KeyEvent keyEvent = (KeyEvent) this.thirdArg;
                SessionController controller = (SessionController) holder.controller;
                // Key events the controller accepts are dispatched directly. Otherwise, work is
                // scheduled on the owner for the request's target; `getClass()` forces a
                // NullPointerException if either the target or the owner is missing.
                if (controller.acceptsKey(keyRequest)) {
                    controller.dispatchKey(keyEvent, false, false);
                } else {
                    TaskOwner owner = controller.owner;
                    KeyTarget target = keyRequest.target;
                    target.getClass();
                    owner.getClass();
                    owner.schedule(1, new PlayPauseTask(owner, 0), target, true);
                }
                // Clears the pending marker on every path, so the holder can accept the next key
                // event.
                holder.pending = null;
                return;
            }
            case 18: {
                SessionController controller = (SessionController) this.firstArg;
                AtomicBoolean released = (AtomicBoolean) this.secondArg;
                CountDownLatch latch = (CountDownLatch) this.thirdArg;
                ActiveSession session = controller.session;
                // The active session, if there is one, is detached from the store every time this
                // runs.
                if (session != null) {
                    controller.sessionStore.detach(session);
                }
                // `compareAndSet` makes sure the owner is stopped and the engine released at most
                // once, even if this release task runs more than once with the same flag.
                if (released.compareAndSet(false, true)) {
                    controller.owner.stop();
                    controller.engine.release();
                }
                // Counting down last lets a thread waiting on the latch continue only after the
                // detach and release steps above have finished.
                latch.countDown();
                return;
            }
            case 17: {
                PlayerHolder holder = (PlayerHolder) this.firstArg;
                TrackSources trackSources = (TrackSources) this.secondArg;
                MediaPeriodId fallback = (MediaPeriodId) this.thirdArg;
                PlayerState state = holder.state;
                // Copies the current track list into the state builder. When the list is
                // non-empty, the first track and the given fallback are recorded; a null fallback
                // then fails the `getClass()` check.
                RegularImmutableList tracks = trackSources.getTracks();
                MediaPeriodQueueTracker builder = state.builder;
                Player player = state.player;
                player.getClass();
                builder.tracks = AbstractEntryList.copyOf(tracks);
                if (!tracks.isEmpty()) {
                    builder.firstTrack = (MediaPeriodId) tracks.get(0);
                    fallback.getClass();
                    builder.fallbackTrack = fallback;
                }
                // A result is built only the first time, from the player, tracks, first track and
                // config. Later runs keep the existing result and just refresh its position.
                if ((MediaPeriodId) builder.result == null) {
                    builder.result = MediaPeriodQueueTracker.build(player, (AbstractEntryList) builder.tracks, (MediaPeriodId) builder.firstTrack,
                            (Timeline.Period) builder.config);
                }
                builder.update(player.getCurrentPosition());
                return;
            }
            case 16: {
                ControllerFacade playerWrapper = (ControllerFacade) this.secondArg;
                String action = (String) this.firstArg;
                Bundle extras = (Bundle) this.thirdArg;
                // Both `ensureReady` calls run before the controller is used.
                playerWrapper.ensureReady();
                PlayerController controller = playerWrapper.controller;
                // With no open session, the command list is empty, so only the
                // `Validators.isValid` check below can let the action through.
                Iterator iterator = (!controller.isSessionOpen() ? SessionCommands.EMPTY : controller.availableCommands())
                        .entries.iterator();
                Object match = null;
                while (iterator.hasNext()) {
                    ConnectionInfo session = (ConnectionInfo) iterator.next();
                    // Searches the available commands for an entry with kind 0 and an id equal to
                    // the action.
                    if (session.kind == 0 && session.key.equals(action)) {
                        match = session;
                        break;
                    }
                }
                // The command is sent when it was advertised or when the action string passes
                // validation on its own.
                if (match != null || Validators.isValid(action)) {
                    ConnectionInfo command = new ConnectionInfo(0, action, extras);
                    playerWrapper.ensureReady();
                    ResultFuture task;
                    if (controller.isSessionOpen()) {
                        task = controller.startSession(command, extras);
                    } else {
                        // If the session is closed by the time the command is sent, an
                        // already-finished task carrying error status -100 is used, so the
                        // callback still runs.
                        task = FutureHelpers.immediateValue(new ErrorStatus(-100));
                    }
                    CommandCallback callback = new CommandCallback(action, 1);
                    Executor executor = MoreExecutors.directExecutor();
                    // The callback listener runs on a direct executor, on whichever thread
                    // completes `task`.
                    task.addListener(new CompletionListener(task, callback, 0), executor);
                }
                return;
            }
            case 15: {
                Context context = (Context) this.firstArg;
                PlayerHolder player = (PlayerHolder) this.secondArg;
                PlayerLogIds playerLogIds = (PlayerLogIds) this.thirdArg;
                // When metrics are unavailable, only a warning is logged and the player runs
                // without a log session id.
                MediaMetricsListener metricsListener = MediaMetricsListener.create(context);
                if (metricsListener == null) {
                    Log.w("ExoPlayerImpl", "MediaMetricsService unavailable.");
                } else {
                    PlayerState state = player.state;
                    state.getClass();
                    state.listeners.add(metricsListener);
                    LogSessionId sessionId = metricsListener.getLogSessionId();
                    // The session id is written while holding `playerLogIds`' monitor, so other
                    // code that synchronizes on it sees a consistent value.
                    synchronized (playerLogIds) {
                        LogSessionRef logSession = playerLogIds.logSession;
                        logSession.getClass();
                        logSession.setLogSessionId(sessionId);
                    }
                }
                return;
            }
            case 14: {
                FirebaseMessagingService service = (FirebaseMessagingService) this.firstArg;
                Intent intent = (Intent) this.secondArg;
                TaskCompletionSource completion = (TaskCompletionSource) this.thirdArg;
                // `finally` completes `completion` with null even when handling the intent throws,
                // so a waiter on it is released either way. The exception still propagates out of
                // `run`.
                try {
                    service.handleIntent(intent);
                } finally {
                    completion.setResult(null);
                }
                return;
            }
            case 13: {
                // Delegates to EglRenderer with the latch and a render listener. The latch lets
                // the calling thread wait for this step to finish.
                EglRenderer.setRenderListenerAndRelease((EglRenderer) this.firstArg, (CountDownLatch) this.secondArg, (EglRenderer.RenderListener) this.thirdArg);
                return;
            }
            case 12: {
                // Same delegation as case 13, but with a frame listener.
                EglRenderer.removeFrameListenerAndRelease((EglRenderer) this.firstArg, (CountDownLatch) this.secondArg, (EglRenderer.FrameListener) this.thirdArg);
                return;
            }
            case 11: {
                DynamicBundle target = (DynamicBundle) this.firstArg;
                SourceEventListener listener = (SourceEventListener) this.secondArg;
                LoadEventInfo loadInfo = (LoadEventInfo) this.thirdArg;
                // Forwards a load-completed event, taking the index and period id from the bundle
                // rather than from a Pair as cases 23 to 25 do.
                listener.onLoaded(target.index, target.periodId, loadInfo);
                return;
            }
            case 10: {
                DynamicBundle target = (DynamicBundle) this.firstArg;
                SourceEventListener listener = (SourceEventListener) this.secondArg;
                Exception exception = (Exception) this.thirdArg;
                listener.onError(target.index, target.periodId, exception);
                return;
            }
            case 9: {
                Callable source = (Callable) this.firstArg;
                Handler handler = ((MediaLibrary) this.secondArg).mainHandler;
                MethodResult reply = (MethodResult) this.thirdArg;
                try {
                    // The possibly blocking `call` runs on this thread, and only the posting of
                    // the result or the failure happens on the main Handler.
                    Object value = source.call();
                    handler.post(new GenericTask(reply, value, 29));
                } catch (Exception exception) {
                    handler.post(new ErrorTask(reply, 0));
                }
                return;
            }
            case 8: {
                EventScheduler scheduler = (EventScheduler) this.firstArg;
                TransportContext context = (TransportContext) this.secondArg;
                String backendName = context.getBackendName();
                EventInternal event = (EventInternal) this.thirdArg;
                scheduler.getClass();
                Logger logger = EventScheduler.LOGGER;
                try {
                    // Looks up the delivery backend by the target's name. An unknown name only
                    // produces a warning and the event is not scheduled.
                    TransportBackend backend = scheduler.backends.get(backendName);
                    if (backend == null) {
                        String message = "Transport backend '" + backendName + "' is not registered";
                        logger.warning(message);
                        new IllegalArgumentException(message);
                    } else {
                        // The found backend is cast to ConvertingBackend and used to convert the
                        // event. The actual scheduling is then handed to the scheduler's executor
                        // as a ScheduleEventTask.
                        EventInternal converted = backend.decorate(event);
                        scheduler.executor.execute(new ScheduleEventTask(scheduler, context, converted, 0));
                    }
                } catch (Exception exception) {
                    // A failed lookup, conversion or submission is logged with its message and
                    // never rethrown, so the caller's thread does not see it.
                    logger.warning("Error scheduling event " + exception.getMessage());
                }
                return;
            }
            case 7: {
                SnapshotState snapshotState = (SnapshotState) this.firstArg;
                SessionController controller = (SessionController) this.secondArg;
                Emitter emitter = (Emitter) this.thirdArg;
                // Posts a follow-up to the controller's handler that pairs the snapshot state with
                // the emitter.
                Util.postOrRun(controller.handler, new GenericTask(snapshotState, emitter, 12));
                return;
            }
            case 6: {
                Object outcome = this.firstArg;
                MethodResult methodResult = (MethodResult) this.secondArg;
                CallSettingsController controller = (CallSettingsController) this.thirdArg;
                // Runs on the main Handler after case 5. Success replies with the controller's
                // settings as they stand now, and any wrapped failure becomes `ringtone_failed`
                // with no message or details.
                if (!(outcome instanceof ErrorWrapper)) {
                    methodResult.success(controller.getSettings());
                } else {
                    methodResult.error("ringtone_failed", null, null);
                }
                return;
            }
            case 5: {
                CallSettingsController controller = (CallSettingsController) this.firstArg;
                MethodCall callRequest = (MethodCall) this.secondArg;
                MethodResult methodResult = (MethodResult) this.thirdArg;
                Object outcome;
                try {
                    // A missing `uri` is allowed and leads to a null ringtone being stored.
                    // SharedPreferences treats putting a null string as removing the key.
                    String uriString = (String) callRequest.argument("uri");
                    String rawTitle = (String) callRequest.argument("title");
                    // A missing title becomes an empty string, and any title is cut to 200
                    // characters.
                    String title = StringUtils.truncate(200, rawTitle == null ? "" : rawTitle);
                    Uri uri;
                    // `Uri.parse` builds the uri without checking it. The list comparison below is
                    // what decides whether it is accepted.
                    if (uriString != null) {
                        uri = Uri.parse(uriString);
                    } else {
                        uri = null;
                    }
                    // Besides silence and the custom file, only listed ringtones may be chosen.
                    if (uri != null && !uri.equals(CallSettingsController.SILENT_URI)
                            && !uri.equals(Uri.fromFile(controller.getCustomRingtoneFile()))) {
                        // Any uri other than the silent uri or the custom-ringtone file must match
                        // the value of one of the listed ringtones exactly; otherwise the
                        // IllegalArgumentException below is caught as the outcome.
                        List ringtones = controller.getRingtones();
                        boolean listed = false;
                        Iterator iterator = ringtones.iterator();
                        while (iterator.hasNext()) {
                            if (Objects2.equal(((KeyValuePair) iterator.next()).second, uri)) {
                                listed = true;
                                break;
                            }
                        }
                        if (!listed) {
                            throw new IllegalArgumentException("Failed requirement.");
                        }
                    }
                    // The uri and title are written with `apply`, so the preferences are updated
                    // in memory at once and flushed to disk asynchronously.
                    SharedPreferences.Editor editor = controller.preferences.edit();
                    String ringtone = null;
                    if (uri != null) {
                        ringtone = uri.toString();
                    }
                    editor.putString("ringtone", ringtone).putString("ringtone_title", title).apply();
                    outcome = Unit.INSTANCE;
                } catch (Throwable throwable) {
                    outcome = new ErrorWrapper(throwable);
                }
                // The outcome is passed to a type-6 task on the main Handler, so the reply is sent
                // from that thread.
                controller.mainHandler.post(new TaskRunnable3(outcome, methodResult, controller, 6));
                return;
            }
            case 4: {
                CallSettingsController controller = (CallSettingsController) this.firstArg;
                Uri uri = (Uri) this.secondArg;
                MethodResult reply = (MethodResult) this.thirdArg;
                // The error code starts as `ringtone_failed` and changes only for oversize input.
                // The type-1 TaskRunnable2 it is posted to reads it when `result` is null.
                ListenerHolder errorHolder = new ListenerHolder();
                errorHolder.errorCode = "ringtone_failed";
                Map result = null;
                try {
                    Object displayName;
                    // A failing display-name query is wrapped, not thrown, so an unnamed ringtone
                    // still gets stored with an empty title.
                    try {
                        Cursor cursor = controller.context.getContentResolver()
                                .query(uri, new String[]{"_display_name"}, null, null, null);
                        if (cursor == null) {
                            displayName = null;
                        } else {
                            try {
                                if (cursor.moveToFirst()) {
                                    displayName = cursor.getString(0);
                                } else {
                                    displayName = null;
                                }
                            } catch (Throwable throwable) {
                                CoreUtil.close(cursor, throwable);
                                throw throwable;
                            }
                            cursor.close();
                        }
                    } catch (Throwable throwable) {
                        displayName = new ErrorWrapper(throwable);
                    }
                    // Only the part before the first line break is kept, then cut to 200
                    // characters. For example, `Bell\nextra` becomes the title `Bell`.
                    String name = (String) (displayName instanceof ErrorWrapper ? null : displayName);
                    if (name == null) {
                        name = "";
                    }
                    int newline = StringUtils.indexOfNewline(name);
                    String title = StringUtils.truncate(200, newline != -1 ? name.substring(0, newline) : name);
                    File target = controller.getCustomRingtoneFile();
                    // The upload goes into `upload.tmp` beside the target. The existing custom
                    // ringtone is replaced only by the rename after a complete copy.
                    File temp = new File(target.getParentFile(), "upload.tmp");
                    try {
                        InputStream input = controller.context.getContentResolver().openInputStream(uri);
                        // A provider that gives no stream counts as a failure and ends up as
                        // `ringtone_failed`.
                        if (input == null) {
                            throw new IllegalStateException("cannot read");
                        }
                        try {
                            FileOutputStream output = new FileOutputStream(temp);
                            try {
                                byte[] buffer = new byte[16384];
                                // `total` counts bytes read so far. With a 16384-byte buffer, a
                                // 5242881-byte file throws on its last chunk before that chunk is
                                // written, so the temporary file never holds more than 5 MiB.
                                long total = 0L;
                                while (true) {
                                    int read = input.read(buffer);
                                    if (read < 0) {
                                        break;
                                    }
                                    total += (long) read;
                                    // Custom ringtones are limited to 5 MiB.
                                    if (total > 5242880L) {
                                        throw new TooLargeException();
                                    }
                                    // Each chunk is written only after the size check has passed.
                                    output.write(buffer, 0, read);
                                }
                            } catch (Throwable throwable) {
                                CoreUtil.close(output, throwable);
                                throw throwable;
                            }
                            output.close();
                        } catch (Throwable throwable) {
                            CoreUtil.close(input, throwable);
                            throw throwable;
                        }
                        input.close();
                        // If the rename fails, the old ringtone is left in place and the failure
                        // becomes the generic error.
                        if (!temp.renameTo(target)) {
                            throw new IllegalStateException("Check failed.");
                        }
                    } catch (Throwable throwable) {
                        // On any failure the partial temporary file is removed before the error is
                        // rethrown. After a successful rename this later delete finds nothing to
                        // remove.
                        temp.delete();
                        throw throwable;
                    }
                    temp.delete();
                    // Preferences are updated only after the file is fully in place. The stored
                    // uri is the target file's own `file:` uri, which case 5 accepts as the custom
                    // ringtone.
                    controller.preferences.edit().putString("ringtone", Uri.fromFile(target).toString())
                            .putString("ringtone_title", title).apply();
                    Map map = Collections.singletonMap("title", title);
                    map.getClass();
                    result = map;
                } catch (TooLargeException tooLargeException) {
                    errorHolder.errorCode = "too_large";
                } catch (Exception exception) {
                }
                // Exactly one TaskRunnable2 is posted for every run, carrying either the title map
                // or null plus the error holder.
                controller.mainHandler.post(new TaskRunnable2(result, reply, controller, errorHolder, 1));
                return;
            }
            case 3: {
                String callId = (String) this.firstArg;
                Context context = (Context) this.secondArg;
                String action = (String) this.thirdArg;
                // Reads the receiver's static field so that its class is initialized.
                int code = CallActionReceiver.defaultCode;
                // The action is sent to each active call manager in list order. With no managers,
                // the stored call state is cleared instead, but only when it belongs to this call
                // id.
                ArrayList managers = CallManager.activeManagers;
                if (managers.isEmpty()) {
                    if (Objects2.equal(CallStateHolder.activeKey, callId)) {
                        CallStateHolder.endCall(context);
                    }
                } else {
                    int size = managers.size();
                    for (int index = 0; index < size; index++) {
                        ((CallManager) managers.get(index)).sendAction(action, callId);
                    }
                }
                return;
            }
            case 2: {
                AudioTrack audioTrack = (AudioTrack) this.firstArg;
                Handler handler = (Handler) this.secondArg;
                ReleaseCallback callback = (ReleaseCallback) this.thirdArg;
                // `flush` and `release` run on this thread. The `finally` block makes sure the
                // callback post and the reference count update happen even if release throws.
                try {
                    audioTrack.flush();
                    audioTrack.release();
                } finally {
                    // The callback is posted only while the handler's looper thread is still
                    // alive, since a post to a dead looper would never run.
                    if (handler.getLooper().getThread().isAlive()) {
                        handler.post(new CallbackRunnable(3, callback));
                    }
                    synchronized (AudioPool.LOCK) {
                        // The shared executor is shut down once the last user is gone.
                        if (--AudioPool.refCount == 0) {
                            ExecutorService executor = AudioPool.executor;
                            executor.getClass();
                            executor.shutdown();
                            AudioPool.executor = null;
                        }
                    }
                }
                return;
            }
            case 1: {
                // Runs on the main Handler after case 0. A null hash means key derivation failed,
                // and the callback gets false without any preference being touched.
                byte[] hash = (byte[]) this.secondArg;
                ResultCallback callback = (ResultCallback) this.thirdArg;
                byte[] salt = (byte[]) this.firstArg;
                // The verifying flag is cleared before any result is reported.
                AppLock.verifying = false;
                if (hash == null) {
                    callback.accept(Boolean.FALSE);
                } else {
                    AppLock instance = AppLock.INSTANCE;
                    // The earlier PIN state is read before the new hash is written, so the
                    // first-PIN defaults below apply only on initial setup.
                    boolean hadPin = AppLock.hasPin();
                    SharedPreferences prefs = AppLock.prefs;
                    if (prefs == null) {
                        Objects2.throwUninitialized("prefs");
                        throw null;
                    }
                    // The salt and hash are stored as Base64 with flag 2 (Base64.NO_WRAP), so no
                    // line breaks are added. The stored 60000 iterations match the count case 0
                    // derives with, and the failure counter is reset to 0.
                    SharedPreferences.Editor editor = prefs.edit().putString("salt", Base64.encodeToString(salt, Base64.NO_WRAP))
                            .putString("hash", Base64.encodeToString(hash, Base64.NO_WRAP)).putInt("iterations", 60000)
                            .putInt("failures", 0);
                    // Defaults applied when the first PIN is set.
                    if (!hadPin) {
                        editor.putInt("timeout", 1).putBoolean("biometric", true);
                    }
                    // `commit` writes synchronously and reports success. A false result leads to a
                    // false callback and no lock-change notification.
                    if (!editor.commit()) {
                        callback.accept(Boolean.FALSE);
                    } else {
                        // The screenshot policy is refreshed only when the main activity is still
                        // alive.
                        Reference activityRef = AppLock.mainActivityRef;
                        if (activityRef != null) {
                            Activity activity = (Activity) activityRef.get();
                            if (activity != null) {
                                AppLock.updateRecentsScreenshotPolicy(activity);
                            }
                        }
                        // The lock listener is notified before the callback reports true.
                        LockStateListener listener = AppLock.lockListener;
                        if (listener != null) {
                            listener.onLockStateChanged();
                        }
                        callback.accept(Boolean.TRUE);
                    }
                }
                return;
            }
            case 0: {
                String password = (String) this.firstArg;
                byte[] salt = (byte[]) this.secondArg;
                ResultCallback callback = (ResultCallback) this.thirdArg;
                // Derives the PIN hash on the current thread, because PBKDF2 with 60000 iterations
                // is slow. The 256-bit key length yields a 32-byte hash.
                AppLock instance = AppLock.INSTANCE;
                Object encoded;
                try {
                    password.getClass();
                    // Any failure, including a null password caught by `getClass()` inside the try
                    // or a missing algorithm, is wrapped instead of thrown.
                    encoded = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                            .generateSecret(new PBEKeySpec(Objects.requireNonNull(password.toCharArray()), salt, 60000,
                            256)).getEncoded();
                    encoded.getClass();
                } catch (Throwable throwable) {
                    encoded = new ErrorWrapper(throwable);
                }
                // A wrapped failure turns into a null hash, which case 1 reports as false.
                byte[] hash = (byte[]) (!(encoded instanceof ErrorWrapper) ? encoded : null);
                // The hash, callback and salt are handed to a type-1 task on the main Handler, in
                // the order that constructor stores them.
                AppLock.mainHandler.post(new TaskRunnable3(hash, callback, salt));
                return;
            }
        }
    }
}
