/*
 * Routes many small callbacks through one class. Each instance holds an integer kind and a payload
 * object, and every interface method casts the payload to the type that kind needs and delegates
 * to it. Most of the work is in onMethodCall. It sends each call by kind to one feature owner: map
 * tiles and location, media files, preferences, push keys, notifications, QR codes, background
 * transfers, app updates or voice recording. Each call is answered once through its MethodResult,
 * either at once or later, when a stored activity or permission result arrives. State such as
 * pending replies lives on the payload objects, not on this class, so several instances can share
 * it.
 */
package unnamed;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.Base64;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.FileProvider;

import androidx.media3.common.C;
import com.google.android.gms.tasks.Task;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.regex.Pattern;

import kotlin.Unit;
import kotlin.collections.SetsKt;
import kotlin.io.FilesKt;

import livekit.org.webrtc.VideoFrame;
import livekit.org.webrtc.VideoSink;
import livekit.org.webrtc.VideoSource;

import top.normetix.client.MainActivity;
import top.normetix.migration.MediaViewProvider;

public final class TaggedHandler implements MethodHandler, Forwarder, ConnectedListener, Combiner, ScaleListener, Scheduler, ClientTask, Deliverer, TimedScheduler, ResultConsumer, Disposer, VideoSink, Advancer {
    /**
     * Chooses the branch inside methods that switch on it. Single-purpose methods such as forward,
     * schedule, accept and combine ignore it and depend only on the payload's runtime type.
     */
    public final int kind;
    /**
     * Every method casts this object and delegates to it. The type it must have depends on both
     * kind and the method called: in onMethodCall, kind 0 needs a MapTileController, kind 13 a
     * PreferencesHolder and kind 21 an AppUpdater. A mismatch fails with a ClassCastException at
     * the cast.
     */
    public final Object payload;

    /**
     * Fixes kind to 5 and stores the ConnectionInfo that notifyCallback later casts the payload
     * back to.
     */
    public TaggedHandler(ConnectionInfo info) {
        kind = 5;
        this.payload = info;
    }

    /**
     * General form: the caller picks the kind and must pass a payload of the type that the methods
     * used with that kind cast it to.
     */
    public TaggedHandler(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    // The tag is ignored; this form always wraps a session activity.
    public TaggedHandler(int tag, PendingIntent intent) {
        this.kind = 4;
        this.payload = intent;
    }

    @Override
    public final void notifyCallback(ClientCallback callback, int index) throws RemoteException {
        // Needs a ConnectionInfo payload, as set by the kind 5 constructor. The index passed in
        // reaches the callback unchanged, next to the info.
        ConnectionInfo info = (ConnectionInfo) payload;
        callback.onResult(index, info);
    }

    /**
     * Pure delegation: the value goes to the Enqueuer payload without any check, so null or any
     * type passes straight through.
     */
    @Override
    public final void forward(Object value) {
        ((Enqueuer) payload).enqueue(value);
    }

    @Override
    public final void schedule(Message message, ChainContext chainContext) {
        // Only the message is passed on; this form ignores the ChainContext argument entirely.
        ResultConsumer listener = (ResultConsumer) payload;
        listener.accept(message);
    }

    @Override
    public final void accept(Object value) {
        EventDispatcher listener = (EventDispatcher) payload;
        // The value must be an Event; any other type fails at the cast before the dispatcher is
        // reached.
        listener.dispatch((Event) value);
    }

    @Override
    public final void dispose(Task task) {
        // Kind 26 hands an Intent to WakeLockHolder.completeWakefulIntent. Kind 27 completes the holder's callback. Every
        // other kind treats the payload as a ScheduledFuture, so a wrong payload type fails at the
        // cast.
        Object payload = this.payload;
        switch (kind) {
            case 26:
                {
                    WakeLockHolder.completeWakefulIntent((Intent) payload);
                    return;
                }
            // The callback is completed with a null value rather than an exception.
            case 27:
                {
                    ((RequestHolder) payload).callback.complete(null);
                    return;
                }
            // cancel(false) stops a task that has not started yet, but lets one already running
            // finish without being interrupted.
            default:
                {
                    ((ScheduledFuture) payload).cancel(false);
                    return;
                }
        }
    }

    @Override
    public final void onConnected(ConnectionController controller) {
        // Kind 2 applies the one-time connection result from ConnectionParams. Kind 3 merges a
        // newer state version. Every other kind treats the payload as a new session-activity
        // PendingIntent.
        Object payload = this.payload;
        switch (kind) {
            case 2:
                {
                    ConnectionParams params = (ConnectionParams) payload;
                    ControllerBinder binder = params.binder;
                    SessionHolder sessionHolder = controller.sessionHolder;
                    ControllerFacade wrapper = controller.wrapper;
                    // A non-null controllerBinder means a connection result was already applied. A
                    // second result is rejected through onConnectFailed and does not overwrite the
                    // live controller state.
                    if (controller.controllerBinder != null) {
                        Support.warn("MCImplBase",
                                "Cannot be notified about the connection result many times. Probably a bug or malicious app.");
                        wrapper.onConnectFailed();
                    } else {
                        AbstractEntryList items = params.items;
                        Bundle extras = params.extras;
                        // The binder and basic session fields are stored first because the
                        // builders below read some of them back from the controller. For example,
                        // buildLayout receives controller.options and the routing resolved from
                        // the stored uid and pid.
                        controller.controllerBinder = binder;
                        controller.state = params.rootState;
                        controller.sessionActivity = params.sessionIntent;
                        controller.options = params.options;
                        // The assignments inside the argument list run before resolveCaller, so
                        // clientUid and clientPid are already on the controller when it is called.
                        CallerInfo routing = controller.routing = controller.resolveCaller(
                                controller.clientUid = params.clientUid, controller.clientPid = params.clientPid);
                        AbstractEntryList children = controller.children = params.children;
                        // The layout is built first and passed into buildMedia with the same
                        // children, extras, options and routing. The media result depends on the
                        // layout, and the session flags are used only in the media step.
                        controller.media = ConnectionController.buildMedia(
                                controller.layout = ConnectionController.buildLayout(
                                        controller.rootNode = params.rootNode, children, controller.options, routing, extras),
                                controller.children, params.extras, controller.options, controller.routing,
                                params.sessionFlags);
                        // Only items whose info is non-null and has kind 0 go into the builder,
                        // keyed by their info key. Items without info are skipped, and the builder
                        // is sealed once the loop ends.
                        ImmutableMapBuilder builder = new ImmutableMapBuilder(4, 2);
                        for (int index = 0; index < items.size(); index++) {
                            ConnectionItem item = (ConnectionItem) items.get(index);
                            ConnectionInfo info = item.info;
                            if (info != null && info.kind == 0) {
                                builder.put(info.key, item);
                            }
                        }
                        builder.seal(true);
                        MediaSession.Token token = params.token;
                        // A token from the params wins and the local session's token is the
                        // fallback. With neither, controller.controller stays unchanged and no
                        // MediaController is built.
                        if (token == null) {
                            token = sessionHolder.session.getToken();
                        }
                        if (token != null) {
                            controller.controller = new MediaController(controller.context, token);
                        }
                        // linkToDeath throws RemoteException when the remote binder has already
                        // died. The method then reports failure and returns before session and
                        // extrasBundle are set, while the fields assigned above stay in place.
                        try {
                            binder.asBinder().linkToDeath(controller.deathRecipient, 0);
                        } catch (RemoteException e) {
                            wrapper.onConnectFailed();
                            return;
                        }
                        // The new SessionHolder keeps the package name and uid of the local
                        // session. It takes the id, flags, binder, extras, token and metadata from
                        // the params.
                        controller.session = new SessionHolder(sessionHolder.session.getPackageName(), params.sessionId,
                                params.sessionFlags, sessionHolder.session.getUid(), params.binder, params.sessionExtras,
                                token, params.sessionMeta);
                        controller.extrasBundle = extras;
                        wrapper.onConnectSuccess();
                    }
                    return;
                }
            case 3:
                {
                    VersionedState update = (VersionedState) payload;
                    if (controller.isConnected() && controller.pendingQueue.isEmpty()) {
                        // Updates are dropped, not deferred, while the controller is disconnected
                        // or pendingQueue has entries. With a current version of 4, an update of 5
                        // is merged if compatible, and updates of 4 or 3 are ignored.
                        VersionedState current = controller.state.version;
                        // Only newer versions that are compatible with the current one are merged.
                        if (current.version < update.version && Checks.isCompatible(update, current)) {
                            controller.state = controller.state.merge(update);
                        }
                    }
                    return;
                }
            default:
                {
                    PendingIntent intent = (PendingIntent) payload;
                    // Nothing changes unless the controller is connected and the intent differs by
                    // Objects.equals, so repeating the same PendingIntent has no effect.
                    if (controller.isConnected() && !Objects.equals(controller.sessionActivity, intent)) {
                        controller.sessionActivity = intent;
                        ControllerFacade wrapper = controller.wrapper;
                        // The call must come from the wrapper handler's looper thread. checkState
                        // enforces this only after sessionActivity has been replaced, and the
                        // listener must then be non-null.
                        Checks.checkState(Looper.myLooper() == wrapper.handler.getLooper());
                        Objects.requireNonNull(wrapper.listener);
                    }
                    return;
                }
        }
    }

    @Override
    public final Object combine(Object left, Object right) {
        // The right operand must be a list of tasks. Objects2.fold runs through them with a
        // FoldStep that starts from the left value and carries the context's executor.
        CombineContext context = (CombineContext) payload;
        List tasks = (List) right;
        TaskExecutor queue = context.executor;
        return Objects2.fold(new FoldStep(queue, left), tasks);
    }

    @Override
    public final Object runTask() {
        // Kind 22 clears the dropped-event table and stamps the last metrics upload time. Every
        // other kind sends stored log events to the batch's dispatcher again. Both branches return
        // null.
        Object payload = this.payload;
        switch (kind) {
            case 22:
                {
                    DatabaseProvider provider = (DatabaseProvider) ((ProviderHolder) payload).provider;
                    SQLiteDatabase db = provider.openDatabase();
                    // Both statements share one transaction. If either throws,
                    // setTransactionSuccessful is never reached, endTransaction rolls both back,
                    // and the exception leaves runTask.
                    db.beginTransaction();
                    try {
                        db.compileStatement("DELETE FROM log_event_dropped").execute();
                        // The time is read once from provider.clock and written into the statement
                        // as a numeric literal.
                        db.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + provider.clock.now())
                                .execute();
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                    return null;
                }
            default:
                {
                    EventBatch batch = (EventBatch) payload;
                    // Every event the provider's query returns for TaggedFunction(28) is
                    // dispatched with the arguments 1 and false. No count is kept, and the caller
                    // always gets null.
                    for (LogEvent event : (Iterable<LogEvent>) ((DatabaseProvider) batch.provider).query(new TaggedFunction(28))) {
                        ((Dispatcher) batch.dispatcher).dispatch(event, 1, false);
                    }
                    return null;
                }
        }
    }

    @Override
    public final Object advance(ChainState chain, ChainContext cancellation, int offset) {
        Object payload = this.payload;
        switch (kind) {
            // Kind 6 starts the chain at most once. If the chain is already done, nothing is
            // scheduled. Either way the empty completed value is returned at once, and any further
            // progress goes through the continuation attached below.
            case 6:
                {
                    CompletedValue done = CompletedValue.EMPTY;
                    Scheduler nextTask = (Scheduler) payload;
                    if (!chain.isDone()) {
                        // The chain is marked started before its message reaches the next task and
                        // before the ChainStep(0) continuation is attached with the same
                        // cancellation and offset.
                        chain.markStarted();
                        nextTask.schedule(chain.message, cancellation);
                        ChainUtils.continueWith(chain, cancellation, offset, new ChainStep(0));
                    }
                    return done;
                }
            default:
                // Every other kind runs the chain with a one-item list holding the payload's
                // MediaItemInfo, an index of -1 and the fixed long argument. It returns whatever
                // the chain's execute returns.
                return chain.execute(cancellation, AbstractEntryList.of((MediaItemInfo) payload), -1, C.TIME_UNSET);
        }
    }

    @Override
    public final void setScale(float scale) {
        // The model changes, and notifyChanged(false) fires, only when the new scale differs by
        // exact float comparison, so setting 1.5 twice notifies once. applyScale runs on every
        // call and uses session.currentScale, not the argument.
        ScaleHolder session = (ScaleHolder) payload;
        ScaleModel size = session.scaleHolder.scale;
        if (size.value != scale) {
            size.value = scale;
            size.notifyChanged(false);
        }
        session.applyScale(session.currentScale);
    }

    @Override
    public final void onFrame(VideoFrame frame) {
        // Each incoming frame goes straight to the payload VideoSource through the static helper.
        // This method keeps no state between frames.
        VideoSource source = (VideoSource) payload;
        VideoSource.deliverFrame(source, frame);
    }

    @Override
    public final void scheduleAt(long time, ScheduledCallback callback) {
        HandlerHolder holder = (HandlerHolder) payload;
        // Kind 18 treats time as a delay and every other kind treats it as an absolute time. Both
        // post the callback to the handler held by the payload.
        switch (kind) {
            case 18:
                Objects2.scheduleDelayed(time, callback, holder.handler);
                return;
            default:
                Objects2.scheduleAbsolute(time, callback, holder.handler);
                return;
        }
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodResult result) throws IOException {
        Object payload = this.payload;
        // Calls are routed first by kind, which fixes the payload type and feature, then by
        // call.method. Every path either answers the result once with success, error or
        // notImplemented, or stores it so a later permission, activity or background result can
        // answer it.
        switch (kind) {
            case 0:
                {
                    // Kind 0 covers the map tile cache and location. Every exception inside the
                    // method switch, including bad arguments to the tile methods, ends as a
                    // location_failed error reply.
                    MapTileController controller = (MapTileController) payload;
                    File cacheDir = (File) controller.latest;
                    Activity activity = (MainActivity) controller.owner;
                    try {
                        switch (call.method) {
                            case "tileRead":
                                {
                                    // A missing key throws and becomes the error reply. A path
                                    // that exists but is not a regular file is treated as absent
                                    // and answered with null.
                                    File tile = controller.tileFile((String) Objects.requireNonNull(call.argument("key")));
                                    if (!tile.isFile()) {
                                        tile = null;
                                    }
                                    byte[] bytes = tile != null ? FilesKt.readBytes(tile) : null;
                                    result.success(bytes);
                                    return;
                                }
                            case "tileWrite":
                                {
                                    byte[] bytes = (byte[]) call.argument("bytes");
                                    int length = bytes.length;
                                    // Tiles must be 8 to 524288 bytes inclusive, so 7 or 524289
                                    // bytes are rejected. A null bytes argument already fails at
                                    // .length, before this check.
                                    if (8 > length || length >= 524289) {
                                        throw new IllegalArgumentException("Failed requirement.");
                                    }
                                    // The cache directory is created on demand, so the first write
                                    // works on an empty cache.
                                    cacheDir.mkdirs();
                                    File tile = controller.tileFile((String) Objects.requireNonNull(call.argument("key")));
                                    // The data goes to a sibling .partial file and is renamed to
                                    // the final name only after a full write, so a read of the
                                    // final name does not see a truncated tile. If the rename
                                    // fails, the error reply is sent and the partial file stays
                                    // behind.
                                    File partial = new File(cacheDir, tile.getName() + ".partial");
                                    FileOutputStream stream = new FileOutputStream(partial);
                                    try {
                                        stream.write(bytes);
                                    } catch (Throwable t) {
                                        // CoreUtil.close closes the stream while keeping the
                                        // original write failure as the exception that is
                                        // rethrown.
                                        CoreUtil.close(stream, t);
                                        throw t;
                                    }
                                    stream.close();
                                    if (!partial.renameTo(tile)) {
                                        throw new IllegalStateException("Check failed.");
                                    }
                                    // The cache is trimmed on every 32nd write.
                                    if (++controller.writeCount % 32 == 1) {
                                        // The counter is incremented before the test, so starting
                                        // from 0, trimming runs on writes 1, 33, 65 and so on.
                                        controller.trimCache();
                                    }
                                    result.success(null);
                                    return;
                                }
                            case "permission":
                                // If either coarse or fine location is already granted, the call
                                // answers true at once with no prompt.
                                if (Support.checkSelfPermission(activity, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED
                                        || Support.checkSelfPermission(activity, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                                    result.success(Boolean.TRUE);
                                    return;
                                }
                                // Only one permission request may be outstanding. A second call
                                // while queue holds a reply throws and gets location_failed; its
                                // result is not the stored one, so the first reply stays waiting.
                                if (controller.pendingPermissionResult != null) {
                                    throw new IllegalStateException("Check failed.");
                                }
                                // The reply is stored before the request so the permission-result
                                // path can complete it later. This call returns without answering.
                                controller.pendingPermissionResult = result;
                                Support.requestPermissions(activity,
                                        new String[]{"android.permission.ACCESS_COARSE_LOCATION",
                                        "android.permission.ACCESS_FINE_LOCATION"}, 22898);
                                return;
                            case "open":
                                {
                                    double lat = ((Number) call.argument("lat")).doubleValue();
                                    double lng = ((Number) call.argument("lng")).doubleValue();
                                    // The negated comparisons also reject NaN, because every
                                    // comparison with NaN is false. For example, lat 91.0 or lng
                                    // NaN fails the requirement.
                                    if (!(-90.0 <= lat) || !(lat <= 90.0) || !(-180.0 <= lng) || !(lng <= 180.0)) {
                                        throw new IllegalArgumentException("Failed requirement.");
                                    }
                                    Object outcome;
                                    // The reply is a boolean: true when startActivity returned and
                                    // false when it threw, for example because no installed app
                                    // handles geo URIs.
                                    try {
                                        activity.startActivity(new Intent("android.intent.action.VIEW",
                                                Uri.parse("geo:" + lat + "," + lng + "?q=" + lat + "," + lng)));
                                        outcome = Unit.INSTANCE;
                                    } catch (Throwable t) {
                                        outcome = new ErrorWrapper(t);
                                    }
                                    result.success(!(outcome instanceof ErrorWrapper));
                                    return;
                                }
                            case "current":
                                {
                                    Number timeout = (Number) call.argument("timeoutMs");
                                    // The timeout defaults to 10000 ms and is clamped to
                                    // 1000..30000, so 500 becomes 1000 and 45000 becomes 30000.
                                    // requestLocation owns the reply from here on.
                                    controller.requestLocation(Support.clampLong(
                                            (timeout == null ? Integer.valueOf(10000) : timeout).longValue(), 1000L, 30000L),
                                            result::success);
                                    return;
                                }
                            default:
                                result.notImplemented();
                                return;
                        }
                    } catch (Exception e) {
                        // A reply stored for a permission request is removed again when that same
                        // call failed, so later permission calls are not blocked by a reply that
                        // was already answered.
                        if (controller.pendingPermissionResult == result) {
                            controller.pendingPermissionResult = null;
                        }
                        result.error("location_failed", "Location is unavailable.", null);
                    }
                    return;
                }
            case 9:
                {
                    // Kind 9 covers media files. The methods unmetered, cacheRoot, pick and view
                    // are answered here; every other method is passed to the executor below.
                    MediaSourceHandler source = (MediaSourceHandler) payload;
                    Activity activity = source.activity;
                    Context context = source.context;
                    switch (call.method) {
                        case "unmetered":
                            {
                                Object outcome;
                                try {
                                    ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
                                    Network network = manager.getActiveNetwork();
                                    boolean unmetered;
                                    NetworkCapabilities capabilities;
                                    // unmetered needs an active network with capabilities, the
                                    // checked capability and a non-metered active network. Any
                                    // missing piece answers false, and any exception is also
                                    // turned into false rather than an error.
                                    if (network != null
                                            && (capabilities = manager.getNetworkCapabilities(network)) != null
                                            && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                                            && !manager.isActiveNetworkMetered()) {
                                        unmetered = true;
                                    } else {
                                        unmetered = false;
                                    }
                                    outcome = unmetered;
                                } catch (Throwable t) {
                                    outcome = new ErrorWrapper(t);
                                }
                                result.success(outcome instanceof ErrorWrapper ? Boolean.FALSE : outcome);
                                return;
                            }
                        case "cacheRoot":
                            result.success(context.getCacheDir().getPath());
                            return;
                        case "pick":
                            {
                                boolean images = Objects2.equal(call.argument("images"), Boolean.TRUE);
                                // Only one document picker may be open at a time. While
                                // pendingPick is set, a second pick is refused with
                                // media_pick_busy.
                                if (source.pendingPick != null) {
                                    result.error("media_pick_busy", "A file is already being chosen.", null);
                                    return;
                                }
                                // images=true limits the picker to image types. Any other value,
                                // including a missing argument, allows every type.
                                Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT")
                                        .addCategory("android.intent.category.OPENABLE").setType(images ? "image/*" : "*/*")
                                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                                try {
                                    // With no activity the call succeeds with null instead of
                                    // failing. Otherwise the reply is stored before
                                    // startActivityForResult, so the activity-result handling can
                                    // complete it.
                                    if (activity == null) {
                                        result.success(null);
                                        return;
                                    }
                                    source.pendingPick = result;
                                    activity.startActivityForResult(intent, 22881);
                                    return;
                                } catch (ActivityNotFoundException e) {
                                    // When no app can handle the picker, the stored reply is
                                    // cleared again and answered with null, which keeps later
                                    // picks possible.
                                    source.pendingPick = null;
                                    result.success(null);
                                    return;
                                }
                            }
                        case "view":
                            {
                                Object value = call.argument("path");
                                if (value != null) {
                                    String path = (String) value;
                                    String mime = (String) call.argument("mime");
                                    if (mime == null) {
                                        mime = "";
                                    }
                                    // Both paths are made canonical, which resolves .. segments
                                    // and symbolic links, before the prefix test. A path such as
                                    // media-open/../other resolves outside the directory and is
                                    // refused.
                                    File mediaDir = new File(context.getCacheDir(), "media-open").getCanonicalFile();
                                    File file = new File(path).getCanonicalFile();
                                    String filePath = file.getPath();
                                    String mediaPath = mediaDir.getPath();
                                    String separator = File.separator;
                                    boolean opened;
                                    // Only files inside the media-open cache directory may be shared.
                                    if (filePath.startsWith(mediaPath + separator) && file.isFile()) {
                                        // Adding the separator to the prefix stops a sibling such
                                        // as media-open2 from matching. The rest of the path, such
                                        // as a/b.jpg, becomes the path segments a and b.jpg of a
                                        // content URI whose authority is the package name plus
                                        // .mediaview.
                                        String relative = StringUtils.removePrefix(file.getPath(), mediaDir.getPath() + separator);
                                        Uri.Builder builder = new Uri.Builder().scheme("content");
                                        int providerMode = MediaViewProvider.mode;
                                        Uri.Builder authority = builder.authority(context.getPackageName() + ".mediaview");
                                        Iterator iterator = StringUtils.split(relative, new char[]{File.separatorChar}).iterator();
                                        while (iterator.hasNext()) {
                                            authority.appendPath((String) iterator.next());
                                        }
                                        Uri uri = authority.build();
                                        // The MIME type must look like type/subtype made of the
                                        // allowed characters. Anything else, including a missing
                                        // mime argument, is sent as application/octet-stream.
                                        Pattern pattern = Pattern.compile("^[a-zA-Z0-9.+-]+/[a-zA-Z0-9.+*-]+$");
                                        if (!pattern.matcher(mime).matches()) {
                                            mime = null;
                                        }
                                        String type = mime == null ? "application/octet-stream" : mime;
                                        Intent intent = new Intent("android.intent.action.VIEW").setDataAndType(uri, type)
                                                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        // The reply is true only when an activity actually started
                                        // the viewer. No activity, no handler app or a file
                                        // outside the directory all give false.
                                        if (activity != null) {
                                            try {
                                                activity.startActivity(intent);
                                                opened = true;
                                            } catch (ActivityNotFoundException e) {
                                                opened = false;
                                            }
                                        } else {
                                            opened = false;
                                        }
                                    } else {
                                        opened = false;
                                    }
                                    result.success(opened);
                                    return;
                                }
                                // A missing path goes to Checks.fail. An IOException from
                                // making a path canonical is not caught in this kind and
                                // propagates out of onMethodCall.
                                Checks.fail("Required value was null.");
                                return;
                            }
                        default:
                            break;
                    }
                    try {
                        // Any other method runs on source.executor as a TaskRunnable3 that owns the
                        // reply. A rejected submission is answered with media_source_busy instead
                        // of being lost.
                        source.executor.execute(new TaskRunnable3(call, source, result, 22));
                    } catch (RejectedExecutionException e) {
                        result.error("media_source_busy", "Storage is busy. Try again.", null);
                    }
                    return;
                }
            case 11:
                handleNotificationCall(call, result);
                return;
            case 12:
                {
                    PlaybackBridge bridge = (PlaybackBridge) payload;
                    // Kind 12 launches the call as a BridgeCallJob in the bridge's scope. That job
                    // answers the reply, and nothing is answered here.
                    Support.launch(bridge.scope, new BridgeCallJob(call, bridge, result, null));
                    return;
                }
            case 13:
                {
                    // Kind 13 reads and writes UI settings and a restriction record, kept in two
                    // separate SharedPreferences. Any exception in a method is answered with
                    // preferences_failed.
                    PreferencesHolder session = (PreferencesHolder) payload;
                    SharedPreferences uiPrefs = session.uiPrefs;
                    SharedPreferences restrictionPrefs = session.restrictionPrefs;
                    try {
                        switch (call.method) {
                            case "restriction":
                                {
                                    KeyValuePair[] pairs = new KeyValuePair[3];
                                    // user and until are sent as decimal strings and code as an
                                    // integer. All three default to 0 when nothing was saved.
                                    pairs[0] = new KeyValuePair("user", String.valueOf(restrictionPrefs.getLong("user", 0L)));
                                    Integer code = restrictionPrefs.getInt("code", 0);
                                    pairs[1] = new KeyValuePair("code", code);
                                    pairs[2] = new KeyValuePair("until", String.valueOf(restrictionPrefs.getLong("until", 0L)));
                                    result.success(MapBuilder.mapOf(pairs));
                                    return;
                                }
                            case "saveRestriction":
                                {
                                    // user and until arrive as strings and are parsed to long.
                                    // user must be positive, so "0" or "-5" is rejected. The write
                                    // uses apply, so success is sent before the data is surely on
                                    // disk.
                                    long user = Long.parseLong((String) call.argument("user"));
                                    if (user <= 0L) {
                                        throw new IllegalArgumentException("Failed requirement.");
                                    }
                                    SharedPreferences.Editor edit = restrictionPrefs.edit().putLong("user", user);
                                    SharedPreferences.Editor withCode = edit.putInt("code", ((Number) call.argument("code")).intValue());
                                    withCode.putLong("until", Long.parseLong((String) call.argument("until"))).apply();
                                    result.success(null);
                                    return;
                                }
                            case "load":
                                {
                                    KeyValuePair language = new KeyValuePair("language", session.getLanguage());
                                    int nightMode = uiPrefs.getInt("night_mode", 1);
                                    // A night_mode of -1 maps to system and 2 maps to dark. Any
                                    // other value, including the default 1, maps to light.
                                    String theme = nightMode != -1 ? nightMode != 2 ? "light" : "dark" : "system";
                                    KeyValuePair[] pairs = new KeyValuePair[4];
                                    pairs[0] = language;
                                    pairs[1] = new KeyValuePair("theme", theme);
                                    // Values are clamped on read: text size to 0..3 with default
                                    // 1, and background to 0..4 with default 0. A stored text size
                                    // of 9 is reported as 3.
                                    Integer textSize = Support.clampInt(uiPrefs.getInt("text_size", 1), 0, 3);
                                    pairs[2] = new KeyValuePair("textSize", textSize);
                                    Integer background = Support.clampInt(uiPrefs.getInt("chat_background", 0), 0, 4);
                                    pairs[3] = new KeyValuePair("background", background);
                                    result.success(MapBuilder.mapOf(pairs));
                                    return;
                                }
                            case "save":
                                {
                                    Map map = (Map) call.arguments;
                                    SharedPreferences.Editor editor = uiPrefs.edit();
                                    // Each entry in the argument map updates one setting. An
                                    // unknown key throws before commit, which discards the
                                    // editor's pending writes, but a language already handled
                                    // earlier in the loop has been applied through setLanguage.
                                    for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                                        Object key = entry.getKey();
                                        Object value = entry.getValue();
                                        if (Objects2.equal(key, "theme")) {
                                            // dark stores 2, system stores -1 and any other value
                                            // stores 1, matching the mapping that load reads back.
                                            editor.putInt("night_mode",
                                                    Objects2.equal(value, "dark") ? 2 : Objects2.equal(value, "system") ? -1 : 1);
                                            continue;
                                        }
                                        if (Objects2.equal(key, "textSize")) {
                                            editor.putInt("text_size", Support.clampInt(((Number) value).intValue(), 0, 3));
                                            continue;
                                        }
                                        if (Objects2.equal(key, "background")) {
                                            editor.putInt("chat_background", Support.clampInt(((Number) value).intValue(), 0, 4));
                                            continue;
                                        }
                                        if (!Objects2.equal(key, "language")) {
                                            throw new IllegalStateException("unknown preference");
                                        }
                                        session.setLanguage((String) Objects.requireNonNull(value));
                                    }
                                    // commit is synchronous, and a false result is turned into an
                                    // error reply, unlike the restriction writes, which use apply.
                                    if (!editor.commit()) {
                                        throw new IllegalStateException("Check failed.");
                                    }
                                    result.success(null);
                                    return;
                                }
                            case "clearRestriction":
                                // clear removes user, code and until together, so a later
                                // restriction call reports all three as 0.
                                restrictionPrefs.edit().clear().apply();
                                result.success(null);
                                return;
                            default:
                                break;
                        }
                        result.notImplemented();
                    } catch (Exception e) {
                        result.error("preferences_failed", "Preferences are unavailable.", null);
                    }
                    return;
                }
            case 15:
                {
                    // Kind 15 handles push state and device keys. user and device are parsed from
                    // strings, and requireSession runs before the method switch, so any account it
                    // rejects fails every method with push_failed.
                    PushHolder holder = (PushHolder) payload;
                    try {
                        long user = Long.parseLong((String) call.argument("user"));
                        long device = Long.parseLong((String) call.argument("device"));
                        ChatNotifier notifier = ChatNotifier.INSTANCE;
                        Context context = holder.context;
                        ChatNotifier.requireSession(context, user, device);
                        switch (call.method) {
                            case "key":
                                {
                                    // The key for this device is fetched or created and sent as
                                    // Base64 text.
                                    byte[] key = PushHelper.INSTANCE.getOrCreateKey(context, device, true);
                                    try {
                                        result.success(Base64.encodeToString(key, Base64.NO_WRAP));
                                    } finally {
                                        // The key material is wiped once it has been sent.
                                        Arrays.fill(key, 0, key.length, (byte) 0);
                                    }
                                    return;
                                }
                            case "status":
                                {
                                    // Tokens are refreshed before they are read. registered is
                                    // true only when a token exists, push is available and the
                                    // stored registered value equals device:token. With device 7
                                    // and token abc, the stored value must be exactly 7:abc.
                                    PushTokens.refresh(context);
                                    Boolean available = PushTokens.isAvailable(context);
                                    KeyValuePair availablePair = new KeyValuePair("available", available);
                                    Integer pushKind = 1;
                                    KeyValuePair kindPair = new KeyValuePair("kind", pushKind);
                                    KeyValuePair tokenPair = new KeyValuePair("token", PushTokens.currentToken(context));
                                    String currentToken = PushTokens.currentToken(context);
                                    boolean registered = currentToken != null && PushTokens.isAvailable(context)
                                            && Objects2.equal(context.getSharedPreferences("normetix_push", Context.MODE_PRIVATE)
                                            .getString("registered", null), device + ":" + currentToken);
                                    KeyValuePair[] pairs = new KeyValuePair[4];
                                    pairs[0] = availablePair;
                                    pairs[1] = kindPair;
                                    pairs[2] = tokenPair;
                                    pairs[3] = new KeyValuePair("registered", registered);
                                    result.success(MapBuilder.mapOf(pairs));
                                    return;
                                }
                            case "registered":
                                // The token argument is required; a missing token throws and is
                                // answered with push_failed.
                                PushTokens.register(context, device, (String) Objects.requireNonNull(call.argument("token")));
                                result.success(null);
                                return;
                            default:
                                break;
                        }
                        result.notImplemented();
                    } catch (Exception e) {
                        result.error("push_failed", "Push is unavailable.", null);
                    }
                    return;
                }
            case 17:
                handleQrCall(call, result);
                return;
            case 20:
                handleTransferCall(call, result);
                return;
            case 21:
                handleUpdateCall(call, result);
                return;
            default:
                {
                    // The default kind handles voice recording. At most one recording may be in
                    // progress, tracked by pendingResult and requestingPermission on the payload.
                    RecordingController stoppable = (RecordingController) payload;
                    switch (call.method) {
                        case "stop":
                            {
                                RecordingSession recorder = stoppable.recorder;
                                // stop stops an active recorder if there is one, otherwise it
                                // releases the session. Either way it replies with success.
                                if (recorder != null) {
                                    recorder.stop();
                                } else {
                                    stoppable.release();
                                }
                                result.success(null);
                                return;
                            }
                        case "record":
                            {
                                MethodResult pending = (MethodResult) stoppable.pendingResult;
                                MainActivity activity = stoppable.activity;
                                // A new recording starts only when no reply is pending and no
                                // permission prompt is open; otherwise the caller gets voice_busy.
                                if (pending == null && !stoppable.requestingPermission) {
                                    stoppable.pendingResult = result;
                                    String requested = (String) call.argument("language");
                                    // The language falls back to en unless the request is one of
                                    // en, fa or ps, so de and a missing value both give en.
                                    String language = "en";
                                    if (requested != null) {
                                        String supported = null;
                                        if (Sets.setOf(new String[]{"en", "fa", "ps"}).contains(requested)) {
                                            supported = requested;
                                        }
                                        if (supported != null) {
                                            language = supported;
                                        }
                                    }
                                    stoppable.language = language;
                                    // If the microphone permission is granted, recording starts at
                                    // once and the stored reply is left to startRecording.
                                    // Otherwise the flag is set and the reply waits for the
                                    // permission result.
                                    if (activity.checkSelfPermission("android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED) {
                                        stoppable.startRecording();
                                        return;
                                    }
                                    stoppable.requestingPermission = true;
                                    activity.requestPermissions(new String[]{"android.permission.RECORD_AUDIO"}, 22882);
                                    return;
                                }
                                result.error("voice_busy", "Recording is already open.", null);
                                return;
                            }
                        case "cancel":
                            // cancel always releases and replies with success, even when nothing
                            // is recording.
                            stoppable.release();
                            result.success(null);
                            return;
                        default:
                            break;
                    }
                    result.notImplemented();
                    return;
                }
        }
    }

    /**
     * Handles notification calls for one account. The arguments must be a map holding user and
     * device, and both go through String.valueOf before parsing, so 42 and "42" are both accepted.
     * Any exception becomes notification_failed after clearing any reply this call had stored.
     */
    private final void handleNotificationCall(MethodCall call, MethodResult result) {
        NotificationBridge bridge = (NotificationBridge) payload;
        try {
            Object arguments = call.arguments;
            Map map;
            if (arguments instanceof Map) {
                map = (Map) arguments;
            } else {
                map = null;
            }
            if (map == null) {
                throw new IllegalStateException("Missing account");
            }
            long user = Long.parseLong(String.valueOf(map.get("user")));
            long device = Long.parseLong(String.valueOf(map.get("device")));
            ChatNotifier notifier = ChatNotifier.INSTANCE;
            // The session check and the SoundNotificationManager come before the method
            // switch, so every method needs a valid account and reads fresh settings.
            ChatNotifier.requireSession(bridge.context, user, device);
            SoundNotificationManager settings = new SoundNotificationManager(bridge.context);
            switch (call.method) {
                case "chooseSound":
                    {
                        Activity activity = bridge.activity;
                        if (activity == null) {
                            throw new IllegalStateException("Required value was null.");
                        }
                        // Only one sound chooser may be open. A second call throws and gets an
                        // error, while the first reply stays pending.
                        if (bridge.pendingSound != null) {
                            throw new IllegalStateException("Check failed.");
                        }
                        boolean fromMedia = Objects2.equal(map.get("media"), Boolean.TRUE);
                        Intent intent;
                        // media=true opens a document picker for audio files. Otherwise the
                        // ringtone picker opens with the current sound preselected and the silent
                        // entry hidden. The two pickers use different request codes.
                        if (fromMedia) {
                            intent = new Intent("android.intent.action.OPEN_DOCUMENT").setType("audio/*")
                                    .addCategory("android.intent.category.OPENABLE").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            intent = new Intent("android.intent.action.RINGTONE_PICKER");
                            intent.putExtra("android.intent.extra.ringtone.TYPE", RingtoneManager.TYPE_NOTIFICATION);
                            intent.putExtra("android.intent.extra.ringtone.SHOW_SILENT", false);
                            intent.putExtra("android.intent.extra.ringtone.EXISTING_URI", SoundNotificationManager.soundUri(settings));
                        }
                        bridge.pendingSound = result;
                        activity.startActivityForResult(intent, fromMedia ? 22885 : 22884);
                        return;
                    }
                case "active":
                    {
                        // Chat ids come back as numbers and are sent as decimal strings, so 123
                        // becomes "123".
                        ArrayList chats = ChatNotifier.activeChatIds(bridge.context, user, device);
                        ArrayList ids = new ArrayList<>(chats.size());
                        int size = chats.size();
                        int index = 0;
                        while (index < size) {
                            Object chat = chats.get(index);
                            index++;
                            ids.add(String.valueOf(((Number) chat).longValue()));
                        }
                        result.success(ids);
                        return;
                    }
                case "previewSound":
                    {
                        // Any preview still playing is stopped first, so only one sounds at a
                        // time. The new ringtone, or null, is kept in bridge.preview for the next
                        // call to stop.
                        Ringtone current = bridge.preview;
                        if (current != null) {
                            current.stop();
                        }
                        Uri uri = SoundNotificationManager.soundUri(settings);
                        Ringtone ringtone;
                        if (uri != null && (ringtone = RingtoneManager.getRingtone(bridge.context, uri)) != null) {
                            ringtone.play();
                        } else {
                            ringtone = null;
                        }
                        bridge.preview = ringtone;
                        result.success(null);
                        return;
                    }
                case "launch":
                    {
                        // The launch intent is used up: it is cleared before being read, so a
                        // second launch call returns null. A chat id is returned only when the
                        // intent names a chat for this account.
                        Intent launch = bridge.launchIntent;
                        bridge.launchIntent = null;
                        Long chat;
                        String chatId;
                        if (launch != null && (chat = ChatNotifier.parseChatIdFromIntent(launch, user, device)) != null) {
                            chatId = String.valueOf(chat.longValue());
                        } else {
                            chatId = null;
                        }
                        result.success(chatId);
                        return;
                    }
                case "configure":
                    {
                        // Channels are created on every configure call. foreground and openChat
                        // are updated only while an activity is attached, and openChat must then
                        // be present, because a missing value becomes "null", fails to parse and
                        // fails the call.
                        settings.resetChannels();
                        if (bridge.activity != null) {
                            ChatNotifier.inAppActive = Objects2.equal(map.get("foreground"), Boolean.TRUE);
                            ChatNotifier.activeChatId = Long.parseLong(String.valueOf(map.get("openChat")));
                        }
                        Object value = map.get("language");
                        String language;
                        if (value instanceof String) {
                            language = (String) value;
                        } else {
                            language = null;
                        }
                        // The language is written only when it is en, fa or ps. An unsupported or
                        // missing language leaves the stored one unchanged, and a failed commit
                        // fails the call.
                        if (SetsKt.setOf(new String[]{"en", "fa", "ps"}).contains(language)
                                && !bridge.context.getSharedPreferences("normetix_flutter_ui", Context.MODE_PRIVATE).edit()
                                .putString("language", language).commit()) {
                            throw new IllegalStateException("Check failed.");
                        }
                        new SoundNotificationManager(ChatNotifier.localizedContext(bridge.context)).resetChannels();
                        result.success(null);
                        return;
                    }
                case "askOnce":
                    {
                        Activity activity = bridge.activity;
                        if (activity == null) {
                            throw new IllegalStateException("Required value was null.");
                        }
                        SharedPreferences prefs = bridge.context.getSharedPreferences("notification_permission", Context.MODE_PRIVATE);
                        // The prompt appears only on API 33 or later, with no request pending, the
                        // stored asked flag unset and the permission not yet granted. In every
                        // other case the reply is false at once.
                        if (Build.VERSION.SDK_INT >= 33 && bridge.pendingPermission == null && !prefs.getBoolean("asked", false)
                                && Support.checkSelfPermission(activity, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
                            // The asked flag is saved before the request, so the prompt is not
                            // shown again even if no result ever arrives.
                            prefs.edit().putBoolean("asked", true).apply();
                            bridge.pendingPermission = result;
                            Support.requestPermissions(activity, new String[]{"android.permission.POST_NOTIFICATIONS"}, 22883);
                            return;
                        }
                        result.success(Boolean.FALSE);
                        return;
                    }
                case "permission":
                    {
                        Activity activity = bridge.activity;
                        if (activity == null) {
                            throw new IllegalStateException("Required value was null.");
                        }
                        // On API 33 or later without the permission, the reply waits for the
                        // permission result. On older versions, or once the permission is granted,
                        // it reports whether notifications are enabled for the app.
                        if (Build.VERSION.SDK_INT >= 33
                                && Support.checkSelfPermission(activity, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
                            if (bridge.pendingPermission != null) {
                                throw new IllegalStateException("Check failed.");
                            }
                            bridge.pendingPermission = result;
                            Support.requestPermissions(activity, new String[]{"android.permission.POST_NOTIFICATIONS"}, 22883);
                            return;
                        }
                        Boolean enabled = NotificationManagerCompat.from(bridge.context).areNotificationsEnabled();
                        result.success(enabled);
                        return;
                    }
                case "present":
                    {
                        // view must be present and a map; present builds the notification for this
                        // account from it.
                        Object view = Objects.requireNonNull(map.get("view"));
                        notifier.postChatNotification(bridge.context, user, device, (Map) view);
                        result.success(null);
                        return;
                    }
                case "systemSettings":
                    {
                        Activity activity = bridge.activity;
                        if (activity == null) {
                            throw new IllegalStateException("Required value was null.");
                        }
                        activity.startActivity(new Intent("android.settings.APP_NOTIFICATION_SETTINGS")
                                .putExtra("android.provider.extra.APP_PACKAGE", bridge.context.getPackageName()));
                        result.success(null);
                        return;
                    }
                case "clear":
                    // The chat id is parsed from its text form, so either a number or a string is
                    // accepted.
                    notifier.cancelChatNotification(bridge.context, Long.parseLong(String.valueOf(map.get("chat"))));
                    result.success(null);
                    return;
                case "settingsSave":
                    {
                        Map changes = (Map) map.get("changes");
                        // Each change is saved with its own apply. An unknown key throws only
                        // after the earlier entries are saved, so the reply is an error although
                        // part of the changes took effect.
                        for (Map.Entry entry : (Set<Map.Entry>) changes.entrySet()) {
                            Object key = entry.getKey();
                            Object value = entry.getValue();
                            if (Objects2.equal(key, "direct")) {
                                boolean enabled = (Boolean) value;
                                settings.prefs.edit().putBoolean("direct", enabled).apply();
                                continue;
                            }
                            if (Objects2.equal(key, "groups")) {
                                boolean enabled = (Boolean) value;
                                settings.prefs.edit().putBoolean("groups", enabled).apply();
                                continue;
                            }
                            if (Objects2.equal(key, "preview")) {
                                boolean enabled = (Boolean) value;
                                settings.prefs.edit().putBoolean("preview", enabled).apply();
                                continue;
                            }
                            if (Objects2.equal(key, "in_app_sound")) {
                                boolean enabled = (Boolean) value;
                                settings.prefs.edit().putBoolean("in_app_sound", enabled).apply();
                                continue;
                            }
                            if (Objects2.equal(key, "in_app_vibrate")) {
                                boolean enabled = (Boolean) value;
                                settings.prefs.edit().putBoolean("in_app_vibrate", enabled).apply();
                                continue;
                            }
                            // sound and vibration are enum names, and an unknown name throws from
                            // valueOf.
                            if (Objects2.equal(key, "sound")) {
                                settings.setSoundType(SoundType.valueOf((String) value));
                                continue;
                            }
                            if (!Objects2.equal(key, "vibration")) {
                                throw new IllegalStateException("Unknown preference");
                            }
                            VibrationType vibration = VibrationType.valueOf((String) value);
                            // Vibration is stored and applied again only when it differs from the
                            // current choice, so saving the same value twice does nothing the
                            // second time.
                            if (vibration == settings.getVibrationType()) {
                                continue;
                            }
                            settings.prefs.edit().putString("vibration", vibration.name()).apply();
                            settings.bumpChannelVersion();
                        }
                        result.success(null);
                        return;
                    }
                case "settings":
                    {
                        KeyValuePair[] pairs = new KeyValuePair[8];
                        // Every switch defaults to true when never saved. allowed comes from the
                        // system notification setting, not from a stored value.
                        Boolean direct = settings.prefs.getBoolean("direct", true);
                        pairs[0] = new KeyValuePair("direct", direct);
                        Boolean groups = settings.prefs.getBoolean("groups", true);
                        pairs[1] = new KeyValuePair("groups", groups);
                        Boolean preview = settings.prefs.getBoolean("preview", true);
                        pairs[2] = new KeyValuePair("preview", preview);
                        Boolean inAppSound = settings.prefs.getBoolean("in_app_sound", true);
                        pairs[3] = new KeyValuePair("in_app_sound", inAppSound);
                        Boolean inAppVibrate = settings.prefs.getBoolean("in_app_vibrate", true);
                        pairs[4] = new KeyValuePair("in_app_vibrate", inAppVibrate);
                        pairs[5] = new KeyValuePair("sound", settings.getSoundType().name());
                        pairs[6] = new KeyValuePair("vibration", settings.getVibrationType().name());
                        Boolean allowed = NotificationManagerCompat.from(bridge.context).areNotificationsEnabled();
                        pairs[7] = new KeyValuePair("allowed", allowed);
                        result.success(MapBuilder.mapOf(pairs));
                        return;
                    }
                case "batterySettings":
                    {
                        Activity activity = bridge.activity;
                        if (activity == null) {
                            throw new IllegalStateException("Required value was null.");
                        }
                        Object outcome;
                        try {
                            activity.startActivity(new Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS"));
                            outcome = Unit.INSTANCE;
                        } catch (Throwable t) {
                            outcome = new ErrorWrapper(t);
                        }
                        // Falls back to the general settings screen.
                        if (outcome instanceof ErrorWrapper) {
                            // The fallback launch is not guarded, so if it also throws, the outer
                            // handler answers notification_failed.
                            activity.startActivity(new Intent("android.settings.SETTINGS"));
                        }
                        result.success(null);
                        return;
                    }
                default:
                    break;
            }
            result.notImplemented();
        } catch (Exception e) {
            // Replies this failed call had stored are cleared, so later chooser or permission
            // calls are not refused as busy.
            if (bridge.pendingPermission == result) {
                bridge.pendingPermission = null;
            }
            if (bridge.pendingSound == result) {
                bridge.pendingSound = null;
            }
            result.error("notification_failed", "Notifications are unavailable.", null);
        }
    }

    /**
     * Handles QR code calls: making a PNG, saving it to the gallery, scanning and sharing. Any
     * exception becomes qr_failed after clearing a scan reply that this call had stored.
     */
    private final void handleQrCall(MethodCall call, MethodResult result) {
        QrBridge bridge = (QrBridge) payload;
        MainActivity activity = bridge.activity;
        try {
            switch (call.method) {
                case "encode":
                    {
                        String text = (String) call.argument("text");
                        int length = text.length();
                        // The text must be 1 to 256 characters. A missing text fails at length()
                        // and is reported as qr_failed.
                        if (1 > length || length >= 257) {
                            throw new IllegalArgumentException("Failed requirement.");
                        }
                        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0);
                        int width = matrix.getWidth();
                        int height = matrix.getHeight();
                        // Matrix cells are copied row by row into a flat ARGB array at index
                        // y*width+x. In a matrix 25 cells wide, cell (3,2) lands at index 53. Set
                        // cells and clear cells get the two fixed colours.
                        int[] pixels = new int[width * height];
                        for (int y = 0; y < height; y++) {
                            int offset = y * width;
                            for (int x = 0; x < width; x++) {
                                pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                            }
                        }
                        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        byte[] png;
                        try {
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                            png = stream.toByteArray();
                        } catch (Throwable t) {
                            CoreUtil.close(stream, t);
                            throw t;
                        }
                        stream.close();
                        result.success(png);
                        return;
                    }
                case "save":
                    {
                        byte[] png = (byte[]) Objects.requireNonNull(call.argument("png"));
                        // The PNG bytes are checked before any media entry is made.
                        QrBridge.checkPng(png);
                        // The insert uses the relative_path column, which MediaStore offers from
                        // API 29 on, so older devices get an error.
                        if (Build.VERSION.SDK_INT < 29) {
                            throw new IllegalStateException("Check failed.");
                        }
                        ContentResolver resolver = activity.getContentResolver();
                        Uri collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        ContentValues values = new ContentValues();
                        // The current time in milliseconds goes into the name, so repeated saves
                        // make separate entries under Pictures.
                        values.put("_display_name", "examplechat_qr_" + System.currentTimeMillis() + ".png");
                        values.put("mime_type", "image/png");
                        values.put("relative_path", "Pictures/Examplechat");
                        Uri uri = resolver.insert(collection, values);
                        if (uri == null) {
                            throw new IllegalStateException("Could not create image");
                        }
                        try {
                            OutputStream stream = resolver.openOutputStream(uri);
                            if (stream == null) {
                                throw new IllegalStateException("Could not open image");
                            }
                            try {
                                stream.write(png);
                            } catch (Throwable t) {
                                CoreUtil.close(stream, t);
                                throw t;
                            }
                            stream.close();
                        } catch (Exception e) {
                            // The half-written entry is removed before the failure is reported.
                            resolver.delete(uri, null, null);
                            throw e;
                        }
                        result.success(Boolean.TRUE);
                        return;
                    }
                case "scan":
                    {
                        // Only one scan may be pending. The reply is stored here and answered
                        // later by the scan result.
                        if (bridge.pendingScan != null) {
                            throw new IllegalStateException("Check failed.");
                        }
                        bridge.pendingScan = result;
                        IntentIntegrator scanner = new IntentIntegrator(activity);
                        // The scanner looks only for QR codes, with the beep and the orientation
                        // lock both turned off.
                        scanner.setDesiredBarcodeFormats(Arrays.asList(new String[]{"QR_CODE"}));
                        Boolean off = Boolean.FALSE;
                        scanner.addExtra("BEEP_ENABLED", off);
                        scanner.addExtra("SCAN_ORIENTATION_LOCKED", off);
                        scanner.initiateScan();
                        return;
                    }
                case "share":
                    {
                        byte[] png = (byte[]) Objects.requireNonNull(call.argument("png"));
                        QrBridge.checkPng(png);
                        File dir = new File(activity.getCacheDir(), "qr");
                        dir.mkdirs();
                        // Earlier shared images are deleted before the new one is written, so the
                        // qr cache folder holds only the latest file under a timestamped name.
                        File[] files = dir.listFiles();
                        if (files != null) {
                            int length = files.length;
                            for (int index = 0; index < length; index++) {
                                files[index].delete();
                            }
                        }
                        File file = new File(dir, "examplechat_qr_" + System.currentTimeMillis() + ".png");
                        FileOutputStream stream = new FileOutputStream(file);
                        try {
                            stream.write(png);
                        } catch (Throwable t) {
                            CoreUtil.close(stream, t);
                            throw t;
                        }
                        stream.close();
                        // The file is exposed through the app's FileProvider authority and sent
                        // through a chooser. The text argument goes along as extra text and the
                        // title argument becomes the chooser title.
                        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
                        activity.startActivity(Intent.createChooser(new Intent("android.intent.action.SEND").setType("image/png")
                                .putExtra("android.intent.extra.STREAM", uri)
                                .putExtra("android.intent.extra.TEXT", (String) call.argument("text")).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION),
                                (CharSequence) call.argument("title")));
                        result.success(null);
                        return;
                    }
                default:
                    result.notImplemented();
                    return;
            }
        } catch (Exception e) {
            if (bridge.pendingScan == result) {
                bridge.pendingScan = null;
            }
            result.error("qr_failed", "The QR code is unavailable.", null);
        }
    }

    /**
     * Handles background transfer calls for one owner. A lease string is built up front for every
     * method. For the worker role it must already exist, so a worker without a lease fails every
     * method with transfer_owner_failed.
     */
    private final void handleTransferCall(MethodCall call, MethodResult result) {
        TransferOwner owner = (TransferOwner) payload;
        try {
            String lease;
            if (owner.role.equals("worker")) {
                lease = owner.workerLease;
                if (lease == null) {
                    throw new IllegalArgumentException("Required value was null.");
                }
            } else {
                String prefix = owner.leasePrefix;
                String requested = (String) call.argument("lease");
                // Other roles build the lease from their prefix and the requested name. Prefix ui
                // with lease upload gives ui:upload, and a missing lease gives ui:legacy.
                lease = prefix + ":" + (requested == null ? "legacy" : requested);
            }
            switch (call.method) {
                case "cancel":
                    PushHelper.cancelUserWork(owner.context, ((Number) call.argument("user")).longValue());
                    result.success(null);
                    return;
                case "stopRequested":
                    {
                        // Only the worker role can see a stop request; every other role always
                        // gets false.
                        Boolean requested = owner.role.equals("worker") && PushHelper.busy;
                        result.success(requested);
                        return;
                    }
                case "schedule":
                    {
                        long user = ((Number) call.argument("user")).longValue();
                        Object now = call.argument("now");
                        Boolean yes = Boolean.TRUE;
                        // now and downloading count only when they are exactly true. Missing and
                        // false values are both treated as false.
                        PushHelper.enqueueMediaUpload(owner.context, user, Objects2.equal(now, yes),
                                Objects2.equal(call.argument("downloading"), yes));
                        result.success(null);
                        return;
                    }
                case "sync":
                    PushHelper.scheduleSync(owner.context, ((Number) call.argument("user")).longValue());
                    result.success(null);
                    return;
                case "claim":
                    {
                        // A successful claim is also recorded in the owner's own claims set, and
                        // release removes it again.
                        boolean claimed = PushHelper.INSTANCE.acquire(owner.role, lease);
                        if (claimed) {
                            owner.claims.add(lease);
                        }
                        Boolean reply = claimed;
                        result.success(reply);
                        return;
                    }
                case "release":
                    PushHelper.INSTANCE.release(owner.role, lease);
                    owner.claims.remove(lease);
                    result.success(null);
                    return;
                case "requestStop":
                    // The role check and the flag write both happen while holding the leases
                    // monitor. stopRequested is set only while the active role is worker.
                    synchronized (PushHelper.INSTANCE) {
                        if (Objects2.equal(PushHelper.activeTag, "worker")) {
                            PushHelper.busy = true;
                        }
                    }
                    result.success(null);
                    return;
                case "legacyUploads":
                case "describeLegacy":
                case "retireLegacyDownloads":
                case "retireLegacy":
                    break;
                default:
                    result.notImplemented();
                    return;
            }
            // Legacy transfer calls run off the calling thread.
            Number number = (Number) call.argument("user");
            // A legacy call without a user gets 0. The new thread's task owns the reply, so this
            // method returns without answering.
            long user = number != null ? number.longValue() : 0L;
            new Thread(new LegacyTransferTask(owner, call.method, user, call, result)).start();
        } catch (Exception e) {
            result.error("transfer_owner_failed", "Background transfers are unavailable.", null);
        }
    }

    /**
     * Handles app update calls: checking cached APKs against their checksum, update preferences,
     * downloading and installing. Any exception becomes update_failed.
     */
    private final void handleUpdateCall(MethodCall call, MethodResult result) {
        AppUpdater updater = (AppUpdater) payload;
        boolean supportsArm64 = updater.prefersArm64;
        SharedPreferences prefs = updater.prefs;
        File updatesDir = updater.updatesDir;
        try {
            switch (call.method) {
                case "cached":
                    {
                        byte[] sha = (byte[]) Objects.requireNonNull(call.argument("sha"));
                        // A cached file is named by the hex form of sha plus .apk in updatesDir.
                        // It counts as cached only when matchesChecksum accepts it against that
                        // sha and the size argument.
                        File file = new File(updatesDir, AppUpdater.encodeHex(sha).concat(".apk"));
                        byte[] expected = (byte[]) Objects.requireNonNull(call.argument("sha"));
                        Boolean cached = AppUpdater.matchesChecksum(file, expected, AppUpdater.readSize(call));
                        result.success(cached);
                        return;
                    }
                case "cancel":
                    updater.cancelRequested.set(true);
                    result.success(null);
                    return;
                case "prefsSave":
                    {
                        SharedPreferences.Editor editor = prefs.edit();
                        Map changes = (Map) call.arguments;
                        // Every key is checked before commit. An unknown key throws, and nothing
                        // from this call is written.
                        for (Map.Entry entry : (Set<Map.Entry>) changes.entrySet()) {
                            Object key = entry.getKey();
                            Object value = entry.getValue();
                            if (Objects2.equal(key, "beta")) {
                                editor.putBoolean("beta", (Boolean) value);
                                continue;
                            }
                            if (Objects2.equal(key, "highest")) {
                                editor.putLong("highest_version", ((Number) value).longValue());
                                continue;
                            }
                            if (Objects2.equal(key, "highestBeta")) {
                                editor.putLong("highest_version_beta", ((Number) value).longValue());
                                continue;
                            }
                            if (Objects2.equal(key, "required")) {
                                // The required manifest bytes are stored as Base64 text and turned
                                // back into bytes by prefs.
                                editor.putString("required_manifest", Base64.encodeToString((byte[]) value, Base64.NO_WRAP));
                                continue;
                            }
                            if (Objects2.equal(key, "requiredBeta")) {
                                editor.putBoolean("required_beta", (Boolean) value);
                                continue;
                            }
                            if (!Objects2.equal(key, "preferArm64")) {
                                throw new IllegalStateException("unknown");
                            }
                            // preferArm64 is stored as true only when the device supports arm64,
                            // so true on a device without support stores false.
                            editor.putBoolean("prefer_arm64", (Boolean) value && supportsArm64);
                        }
                        if (!editor.commit()) {
                            throw new IllegalStateException("Check failed.");
                        }
                        result.success(null);
                        return;
                    }
                case "prefs":
                    {
                        Boolean beta = prefs.getBoolean("beta", false);
                        KeyValuePair betaPair = new KeyValuePair("beta", beta);
                        // The versions default to 0 and the required manifest to null when nothing
                        // was saved.
                        Long highest = prefs.getLong("highest_version", 0L);
                        KeyValuePair highestPair = new KeyValuePair("highest", highest);
                        Long highestBeta = prefs.getLong("highest_version_beta", 0L);
                        KeyValuePair highestBetaPair = new KeyValuePair("highestBeta", highestBeta);
                        String manifest = prefs.getString("required_manifest", null);
                        byte[] required = manifest != null ? Base64.decode(manifest, Base64.NO_WRAP) : null;
                        KeyValuePair requiredPair = new KeyValuePair("required", required);
                        Boolean requiredBeta = prefs.getBoolean("required_beta", false);
                        KeyValuePair requiredBetaPair = new KeyValuePair("requiredBeta", requiredBeta);
                        // The arm64 guard from saving is repeated on read, and supportsArm64
                        // itself is always included so the caller can tell the two apart.
                        boolean preferArm64 = supportsArm64 && prefs.getBoolean("prefer_arm64", false);
                        KeyValuePair[] pairs = new KeyValuePair[7];
                        Boolean prefer = preferArm64;
                        KeyValuePair preferPair = new KeyValuePair("preferArm64", prefer);
                        Boolean supports = supportsArm64;
                        KeyValuePair supportsPair = new KeyValuePair("supportsArm64", supports);
                        pairs[0] = betaPair;
                        pairs[1] = highestPair;
                        pairs[2] = highestBetaPair;
                        pairs[3] = requiredPair;
                        pairs[4] = requiredBetaPair;
                        pairs[5] = preferPair;
                        pairs[6] = supportsPair;
                        result.success(MapBuilder.mapOf(pairs));
                        return;
                    }
                case "download":
                    {
                        String url = (String) Objects.requireNonNull(call.argument("url"));
                        byte[] sha = (byte[]) Objects.requireNonNull(call.argument("sha"));
                        long size = AppUpdater.readSize(call);
                        long version = ((Number) call.argument("version")).longValue();
                        // startDownload receives the url, sha, expected size and version. The
                        // reply is sent as soon as it returns.
                        updater.startDownload(url, sha, size, version);
                        result.success(null);
                        return;
                    }
                case "install":
                    {
                        MainActivity activity = updater.activity;
                        // Without permission to install packages, the settings page for this app
                        // is opened and the reply is the string permission; no install is tried.
                        if (!activity.getPackageManager().canRequestPackageInstalls()) {
                            Uri uri = Uri.parse("package:" + activity.getPackageName());
                            activity.startActivity(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", uri));
                            result.success("permission");
                            return;
                        }
                        byte[] sha = (byte[]) Objects.requireNonNull(call.argument("sha"));
                        File file = new File(updatesDir, AppUpdater.encodeHex(sha).concat(".apk"));
                        byte[] expected = (byte[]) Objects.requireNonNull(call.argument("sha"));
                        // The APK is checked against sha and size again just before install, so a
                        // file that changed after caching fails the check and is not opened.
                        if (!AppUpdater.matchesChecksum(file, expected, AppUpdater.readSize(call))) {
                            throw new IllegalStateException("Check failed.");
                        }
                        // The installer opens the file through the FileProvider URI. The reply
                        // started only means the intent was sent, not that the install finished.
                        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
                        activity.startActivity(new Intent("android.intent.action.VIEW")
                                .setDataAndType(uri, "application/vnd.android.package-archive").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
                        result.success("started");
                        return;
                    }
                default:
                    break;
            }
            result.notImplemented();
        } catch (Exception e) {
            result.error("update_failed", "Could not verify or download the update.", null);
        }
    }
}
