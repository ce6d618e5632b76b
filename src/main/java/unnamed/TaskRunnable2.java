/*
 * Runs one of fifteen deferred actions chosen by kind, with four untyped fields whose meaning
 * depends on that kind. The work covers releasing resources before a reply, answering method calls
 * against a secure store, attaching a player once its future is ready, layout measuring, binding
 * and rendering guarded by a disposed check, assembling a media queue once every bitmap load has
 * finished, and applying planners before scheduling work. The typed constructors fix the kind and
 * place each argument in the slot its branch reads; the generic constructor leaves that pairing to
 * the caller.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;

import androidx.work.Configuration;
import androidx.work.impl.Scheduler;
import androidx.work.impl.Schedulers;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.model.WorkGenerationalId;

import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.SettableFuture;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public final class TaskRunnable2 implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    @Override // java.lang.Runnable
    public final void run() {
        int kind = this.kind;
        Object fourth = this.fourth;
        Object third = this.third;
        Object second = this.second;
        Object first = this.first;
        switch (kind) {
            case 0: {
                Iterable releasables = (List) first;
                Finisher finisher = (Finisher) second;
                MethodResult reply = (MethodResult) third;
                MethodCall callRequest = (MethodCall) fourth;
                for (Releasable releasable : (Iterable<Releasable>) releasables) {
                    try {
                        releasable.release();
                    } catch (Throwable ignored) {
                        // A failing release does not stop the others.
                    }
                }
                // finish and the reply run only after every release has been attempted.
                finisher.finish();
                // Replies with the request's applied argument, falling back to Boolean.TRUE when
                // it is absent.
                reply.success(ValueUtils.defaultIfNull(callRequest.argument("applied"), Boolean.TRUE));
                return;
            }
            case 1: {
                MethodResult callResponder = (MethodResult) second;
                CallSettingsController callSettingsController = (CallSettingsController) third;
                ListenerHolder listenerHolder = (ListenerHolder) fourth;
                // first is checked only for null; a null first sends an error named by
                // listenerHolder.errorCode with no message or details.
                if (first != null) {
                    callResponder.success(callSettingsController.getSettings());
                } else {
                    callResponder.error((String) listenerHolder.errorCode, null, null);
                }
                return;
            }
            case 2: {
                ResultCallback resultCallback = (ResultCallback) first;
                resultCallback.result.error((String) second, (String) third, fourth);
                return;
            }
            case 3: {
                MethodCall callRequest = (MethodCall) fourth;
                SecureStoreHandler secureStoreHandler = (SecureStoreHandler) first;
                MediaPayloadCipher payloadCipher = (MediaPayloadCipher) secureStoreHandler.crypto;
                Handler handler = (Handler) secureStoreHandler.handler;
                SecureStore secureStore = (SecureStore) secureStoreHandler.store;
                Context context = (Context) second;
                ResultCallback resultCallback = (ResultCallback) third;
                // Every outcome is posted to handler rather than delivered here: success as a
                // ResultNotifier with code 1, an unknown method as a CodeNotifier with code 2, and
                // any exception, including the missing-argument checks below, as code 3.
                try {
                    String method = callRequest.method;
                    Object result = null;
                    switch (method) {
                        case "device":
                            result = secureStore.getDeviceInfo();
                            break;
                        case "sealMediaMetadata":
                        case "openMediaMetadata":
                        case "mediaRoot": {
                            // All three methods need both userId and deviceId, and
                            // verifyUserDevice runs before any path or payload is returned.
                            Object userIdArgument = callRequest.argument("userId");
                            if (userIdArgument == null) {
                                throw new IllegalArgumentException("Required value was null.");
                            }
                            String userId = (String) userIdArgument;
                            Object deviceIdArgument = callRequest.argument("deviceId");
                            if (deviceIdArgument == null) {
                                throw new IllegalArgumentException("Required value was null.");
                            }
                            payloadCipher.verifyUserDevice(userId, (String) deviceIdArgument);
                            // mediaRoot needs only the verification and returns the app files
                            // directory path.
                            if (method.equals("mediaRoot")) {
                                result = payloadCipher.context.getFilesDir().getPath();
                            } else {
                                Object bytesArgument = callRequest.argument("bytes");
                                if (bytesArgument == null) {
                                    throw new IllegalArgumentException("Required value was null.");
                                }
                                byte[] bytes = (byte[]) bytesArgument;
                                Object identityArgument = callRequest.argument("identity");
                                if (identityArgument == null) {
                                    throw new IllegalArgumentException("Required value was null.");
                                }
                                // Sealing and opening share one call that differs only in the
                                // final flag, which is true only for sealMediaMetadata.
                                result = payloadCipher.transformPayload(bytes, (String) identityArgument, userId, method.equals("sealMediaMetadata"));
                            }
                            break;
                        }
                        case "databasePath": {
                            File databasePath = ((Context) secureStore.context).getDatabasePath("normetix.db");
                            File parentFile = databasePath.getParentFile();
                            // Parent directories are created before the path is returned; a null
                            // parent is skipped.
                            if (parentFile != null) {
                                parentFile.mkdirs();
                            }
                            result = databasePath.getPath();
                            break;
                        }
                        case "wipeDatabase":
                            ((Context) secureStore.context).deleteDatabase("normetix.db");
                            ((Context) secureStore.context).getSharedPreferences("normetix_db", Context.MODE_PRIVATE).edit().remove("key").commit();
                            break;
                        case "databaseKey":
                            result = secureStore.getDatabaseKey();
                            break;
                        case "saveEndpoints": {
                            Object data = callRequest.arguments;
                            // Only a byte[] body is accepted; any other type is treated like a
                            // missing value and ends as code 3.
                            byte[] endpoints = data instanceof byte[] ? (byte[]) data : null;
                            if (endpoints == null) {
                                throw new IllegalArgumentException("Required value was null.");
                            }
                            secureStore.saveEndpoints(endpoints);
                            break;
                        }
                        case "loadEndpoints": {
                            // Reads from private preferences; with no stored value the result
                            // stays null, otherwise it is decoded with the NO_WRAP flag.
                            String string = ((Context) secureStore.context).getSharedPreferences("normetix_endpoints", Context.MODE_PRIVATE).getString("signed", null);
                            if (string != null) {
                                result = Base64.decode(string, Base64.NO_WRAP);
                            }
                            break;
                        }
                        case "accountChanged": {
                            Object previousUser = callRequest.argument("previousUser");
                            if (previousUser == null) {
                                throw new IllegalArgumentException("Required value was null.");
                            }
                            // A non-numeric value throws NumberFormatException and zero or
                            // negative ids fail the check, both ending as code 3; "42" passes, "0"
                            // does not.
                            long parseLong = Long.parseLong((String) previousUser);
                            if (!(parseLong > 0)) {
                                throw new IllegalArgumentException("Failed requirement.");
                            }
                            // The user's work is cancelled before the follow-up task is posted to
                            // the handler.
                            PushHelper.cancelUserWork(context, parseLong);
                            handler.post(new ChatSessionReloadTask(context, 0));
                            break;
                        }
                        default:
                            // Unknown method
                            handler.post(new CodeNotifier(resultCallback, 2));
                            return;
                    }
                    // The cast requires every result above to be Serializable; any other type
                    // throws ClassCastException inside the try and is posted as code 3.
                    handler.post(new ResultNotifier(resultCallback, (Serializable) result, 1));
                } catch (Exception e) {
                    handler.post(new CodeNotifier(resultCallback, 3));
                }
                return;
            }
            case 4:
                // Hands the four values to the controller's static helper, passing null as its
                // last argument.
                MapTileController.deliverLocation((DoneFlag) first, (ListenerHolder) second, (ReplyCallback) third, (LocationManager) fourth, null);
                return;
            case 5: {
                SessionHost sessionHost = (SessionHost) first;
                String name = (String) second;
                Bundle bundle = (Bundle) third;
                ControllerFacade playerWrapper = (ControllerFacade) fourth;
                // Does no work itself; it reposts the call to the session host's executor.
                sessionHost.executor.execute(new TaskRunnable3(sessionHost, playerWrapper, name, bundle));
                return;
            }
            case 6: {
                SessionHost sessionHost = (SessionHost) first;
                CompletableFuture pendingResult = (CompletableFuture) second;
                PlaybackRequest playbackRequest = (PlaybackRequest) third;
                LayoutContext layoutContext = (LayoutContext) fourth;
                try {
                    // With a zero timeout, get succeeds only if the future has already completed;
                    // otherwise TimeoutException leads to the catch, which unregisters the
                    // context.
                    ControllerFacade player = (ControllerFacade) pendingResult.get(0L, TimeUnit.MILLISECONDS);
                    // The target update happens only for an attached context, but the player is
                    // attached in both cases.
                    if (sessionHost.isAttached(layoutContext)) {
                        playbackRequest.target.update(playbackRequest.token, false);
                    }
                    player.attach(playbackRequest);
                } catch (CancellationException | ExecutionException | InterruptedException | TimeoutException e) {
                    sessionHost.registry.unregister(layoutContext);
                }
                return;
            }
            case 7: {
                LayoutHost layoutHost = (LayoutHost) first;
                SettableFuture promise = (SettableFuture) second;
                MeasureRequest measureRequest = (MeasureRequest) third;
                TaggedHandler taggedHandler = (TaggedHandler) fourth;
                try {
                    // Only RuntimeException is routed to the promise; an Error thrown by resolve
                    // propagates out of run.
                    promise.set(layoutHost.resolve(measureRequest, taggedHandler));
                } catch (RuntimeException e) {
                    promise.setException(e);
                }
                return;
            }
            case 8: {
                MediaLoader mediaLoader = (MediaLoader) first;
                AtomicInteger atomicInteger = (AtomicInteger) second;
                ArrayList mediaItems = (ArrayList) third;
                ArrayList bitmapFutures = (ArrayList) fourth;
                // Only the last finished load builds the queue.
                if (atomicInteger.incrementAndGet() == mediaItems.size()) {
                    ArrayList queueItems = new ArrayList<>();
                    // bitmapFutures is read by the same index as mediaItems, so the two lists must
                    // line up; a null future or a failed or cancelled load leaves that item
                    // without a bitmap.
                    for (int index = 0; index < bitmapFutures.size(); index++) {
                        ResultFuture resultFuture = (ResultFuture) bitmapFutures.get(index);
                        Bitmap bitmap;
                        if (resultFuture != null) {
                            try {
                                bitmap = (Bitmap) FutureHelpers.await(resultFuture);
                            } catch (CancellationException | ExecutionException e) {
                                CoreUtil.logWarning("MediaSessionLegacyStub", "Failed to get bitmap", e);
                                bitmap = null;
                            }
                        } else {
                            bitmap = null;
                        }
                        MediaItemPayload build = MediaItemBuilder.build((MediaItemInfo) mediaItems.get(index), bitmap);
                        // The queue id equals the item's position in the list, starting at 0.
                        long queueId = index == -1 ? -1L : index;
                        queueItems.add(new QueueItem(null, build, queueId));
                    }
                    ((TaskOwner) mediaLoader.owner).sink.submit(queueItems);
                }
                return;
            }
            case 9: {
                LayoutCoordinator layoutCoordinator = (LayoutCoordinator) first;
                MeasureRequest measureRequest = (MeasureRequest) second;
                AtomicReference reference = (AtomicReference) third;
                ResultObserver resultObserver = (ResultObserver) fourth;
                ResultFuture whenDone = layoutCoordinator.host.measure(measureRequest);
                ReferenceCallback callback = new ReferenceCallback(reference, resultObserver, 11);
                // The completion listener runs on the direct executor, and the callback receives the
                // shared AtomicReference and the observer.
                whenDone.addListener(new CompletionListener(whenDone, callback, 0), MoreExecutors.directExecutor());
                return;
            }
            case 10: {
                LayoutCoordinator layoutCoordinator = (LayoutCoordinator) first;
                RenderTarget renderTarget = (RenderTarget) second;
                MeasureRequest measureRequest = (MeasureRequest) third;
                LayoutResult layoutResult = (LayoutResult) fourth;
                // Rendering is skipped once the host is disposed.
                if (!layoutCoordinator.host.isDisposed()) {
                    layoutCoordinator.renderer.render(renderTarget, measureRequest, layoutResult.style, layoutResult.size);
                }
                return;
            }
            case 11: {
                LayoutHost layoutHost = (LayoutHost) second;
                ChildBinder childBinder = (ChildBinder) third;
                MeasureRequest measureRequest = (MeasureRequest) fourth;
                List list = (List) first;
                if (!layoutHost.isDisposed()) {
                    // prepare runs before binding, and both are skipped for a disposed host.
                    layoutHost.prepare();
                    childBinder.bindChildren(layoutHost.node, measureRequest, list);
                }
                return;
            }
            case 12: {
                ChildrenLayout childrenLayout = (ChildrenLayout) first;
                LayoutHost layoutHost = (LayoutHost) second;
                MeasureRequest measureRequest = (MeasureRequest) third;
                ListProgress listProgress = (ListProgress) fourth;
                // For a disposed host the request's entry is removed and the progress released
                // instead of measuring; otherwise completion goes to the callback through the
                // layout's LoggingDirectExecutor.
                if (layoutHost.isDisposed()) {
                    childrenLayout.entries.remove(measureRequest);
                    ProgressSupport.release(listProgress);
                } else {
                    ResultFuture measured = layoutHost.measure(measureRequest);
                    LayoutCallback layoutCallback = new LayoutCallback(childrenLayout, measureRequest, layoutHost, listProgress, 5);
                    LoggingDirectExecutor failureExecutor = new LoggingDirectExecutor(5, childrenLayout);
                    measured.addListener(new CompletionListener(measured, layoutCallback, 0), failureExecutor);
                }
                return;
            }
            case 13: {
                LayoutHost layoutHost = (LayoutHost) first;
                CompletableFuture resultCompleter = (CompletableFuture) second;
                ResultConsumer resultConsumer = (ResultConsumer) third;
                ResultFuture resultFuture = (ResultFuture) fourth;
                // The completer always ends: with null when the host is disposed or after accept
                // succeeds, and exceptionally with any Throwable accept throws.
                if (layoutHost.isDisposed()) {
                    resultCompleter.complete(null);
                } else {
                    try {
                        resultConsumer.accept(resultFuture);
                        resultCompleter.complete(null);
                    } catch (Throwable th) {
                        resultCompleter.completeExceptionally(th);
                    }
                }
                return;
            }
            default: {
                List list = (List) first;
                WorkGenerationalId workTarget = (WorkGenerationalId) second;
                Configuration workSettings = (Configuration) third;
                WorkDatabase workDatabase = (WorkDatabase) fourth;
                // Every planner cancels the target's work-spec id before the whole list is
                // scheduled.
                for (Scheduler workPlanner : (List<Scheduler>) list) {
                    workPlanner.cancel(workTarget.getWorkSpecId());
                }
                Schedulers.schedule(workSettings, workDatabase, list);
                return;
            }
        }
    }

    public TaskRunnable2(SessionHost sessionHost, LayoutContext layoutContext, String name, Bundle bundle, ControllerFacade playerWrapper) {
        this.kind = 5;
        this.first = sessionHost;
        this.second = name;
        this.third = bundle;
        this.fourth = playerWrapper;
    }

    /**
     * Kind 11 keeps the list in first and the host in second, matching the casts in that branch.
     */
    public TaskRunnable2(LayoutHost layoutHost, ChildBinder childBinder, MeasureRequest measureRequest, List list) {
        this.kind = 11;
        this.second = layoutHost;
        this.third = childBinder;
        this.fourth = measureRequest;
        this.first = list;
    }

    /**
     * The caller must pair kind with objects of the types that branch casts to, or run throws
     * ClassCastException.
     */
    public TaskRunnable2(Object first, Object second, Object third, Object fourth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    /**
     * Kind 3 keeps the request in fourth and the secure store handler in first, matching the casts in
     * that branch.
     */
    public TaskRunnable2(MethodCall callRequest, SecureStoreHandler secureStoreHandler, Context context, ResultCallback resultCallback) {
        this.kind = 3;
        this.fourth = callRequest;
        this.first = secureStoreHandler;
        this.second = context;
        this.third = resultCallback;
    }

    /**
     * Kind 4 fills the slots in the order deliverLocation takes them, with the location manager in
     * fourth.
     */
    public TaskRunnable2(DoneFlag locationRequestState, ListenerHolder listenerHolder, ReplyCallback resultCallback, MapTileController mapTileController, LocationManager locationManager) {
        this.kind = 4;
        this.first = locationRequestState;
        this.second = listenerHolder;
        this.third = resultCallback;
        this.fourth = locationManager;
    }
}
