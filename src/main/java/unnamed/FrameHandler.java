/*
 * Routes callbacks from many different interfaces through one class: the int kind chosen at
 * construction picks the branch in the methods that switch on it, and target holds the one object
 * that branch casts and acts on. Methods that do not switch always cast target to a single type,
 * so a handler only works for the calls that match its target. Its branches turn a key-event JSON
 * reply into a boolean, build objects through a no-argument constructor, POST a gzip-compressed
 * JSON body and read back status and delay, resize a buffer when video frame size changes, and
 * answer platform method calls for app lock, call settings, chat sound, media library, sign-in and
 * links. Pairing a kind with the wrong target type fails with ClassCastException when the cast
 * runs.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;

import androidx.media3.common.C;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.extractor.FlacStreamMetadata;

import com.google.android.datatransport.cct.internal.BatchedLogRequest;
import com.google.android.datatransport.cct.internal.LogResponse;
import com.google.android.datatransport.runtime.logging.Logging;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.common.collect.ImmutableList;
import com.google.firebase.encoders.DataEncoder;
import com.google.firebase.encoders.EncodingException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import kotlinx.coroutines.CoroutineScope;

import livekit.org.webrtc.VideoFrame;
import livekit.org.webrtc.VideoSink;

import org.json.JSONException;
import org.json.JSONObject;

import top.normetix.client.MainActivity;

// Shared callback; "kind" selects which behaviour runs against "target".
public final class FrameHandler implements MethodHandler, VideoSink, ObjectConsumer, ObjectFiller, TrackEntryFactory, TargetAlphaListener, ReplyListener, DataSink, InstanceConstructor, PositionMapper {
    /**
     * Picks the branch in the methods that switch on it; the two-argument constructor takes any
     * value, and the other constructor always stores 10.
     */
    public final int kind;
    /**
     * Cast differently in every branch, so its runtime type must match what the methods that will
     * be called on this handler expect.
     */
    public final Object target;

    /**
     * owner is never stored; only padding is kept, paired with kind 10 so that fill adds its offsets.
     */
    public FrameHandler(PaddingOwner owner, Padding padding) {
        this.kind = 10;
        this.target = padding;
    }

    public FrameHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void accept(Object o) {
        // Every kind casts target to Function1 and invokes it with o the same way, so kind does not
        // change the outcome of this method.
        Function1 result = (Function1) this.target;
        switch (this.kind) {
            case 23: {
                result.invoke(o);
                break;
            }
            case 24: {
                result.invoke(o);
                break;
            }
            case 25: {
                result.invoke(o);
                break;
            }
            default: {
                result.invoke(o);
                break;
            }
        }
    }

    @Override
    public void fill(Object o) {
        switch (this.kind) {
            case 10: {
                Padding targetPadding = (Padding) this.target;
                final Position resultPosition = (Position) o;
                // Adds the padding's offsetY and offsetZ in place, e.g. y = 5 with offsetY = 3 becomes 8;
                // nothing is returned, the caller sees the mutated Position.
                resultPosition.y += targetPadding.offsetY;
                resultPosition.z += targetPadding.offsetZ;
                break;
            }
            case 14: {
                NodeFocusState focusState = (NodeFocusState) this.target;
                SemanticsReceiver semantics = (SemanticsReceiver) o;
                semantics.setFocusState(focusState);
                break;
            }
            case 15: {
                LongClickHandler longClickHandler = (LongClickHandler) this.target;
                SemanticsReceiver semantics = (SemanticsReceiver) o;
                semantics.setLongClickHandler(longClickHandler);
                break;
            }
            case 16: {
                HelpTextHandler helpTextHandler = (HelpTextHandler) this.target;
                SemanticsReceiver semantics = (SemanticsReceiver) o;
                // Passes the helpText field reached through the handler's owner field, not the handler object
                // itself.
                semantics.setHelpText(helpTextHandler.owner.helpText);
                break;
            }
            case 17: {
                NodeText text = (NodeText) this.target;
                SemanticsReceiver semantics = (SemanticsReceiver) o;
                semantics.setText(text);
                break;
            }
            // Any kind not listed above lands here and expects target to be a List, so an
            // unexpected kind fails at this cast.
            default: {
                List text = (List) this.target;
                SemanticsReceiver semantics = (SemanticsReceiver) o;
                semantics.setTexts(text);
                break;
            }
        }
    }

    @Override
    public ImmutableList create(int type, TrackGroup group, int[] values) {
        DefaultTrackSelector.Parameters parameters = (DefaultTrackSelector.Parameters) this.target;
        ImmutableList.Builder entries = ImmutableList.builder();
        // Builds one ImageTrackInfo per index from 0 to group.length - 1, pairing index i with values[i];
        // values needs at least group.length entries, else ArrayIndexOutOfBoundsException is thrown.
        // With group.length = 3 the result holds three entries for indexes 0, 1 and 2.
        for (int i = 0; i < group.length; i++) {
            entries.add(new ImageTrackInfo(type, group, i, parameters, values[i]));
        }
        return entries.build();
    }

    @Override
    public void onTargetAlpha(float targetAlpha) {
        AlphaRendererHolder holder = (AlphaRendererHolder) this.target;
        AlphaRenderer renderer = holder.renderer;
        // Returning on an unchanged alpha avoids calling update(false) for no change; the comparison is
        // exact float equality.
        if (renderer.alpha == targetAlpha) {
            return;
        }
        renderer.alpha = targetAlpha;
        renderer.update(false);
    }

    @Override
    public void onReply(Object o) {
        // Two levels of handler: the outer FrameHandler's own target is the ReplyHandler that
        // receives the boolean.
        FrameHandler outer = (FrameHandler) this.target;
        // A null reply, or one whose "handled" entry is missing or not a boolean, leaves handled
        // false; the JSON failure is only logged, so handleReply is always called once.
        boolean handled = false; // Defaults to false.
        if (o != null) {
            try {
                handled = ((JSONObject) o).getBoolean("handled");
            } catch (JSONException e) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e);
            }
        }
        ((ReplyHandler) outer.target).handleReply(handled);
    }

    @Override
    public void consume(long time, ParsableByteArray buffer) {
        int index = ((OutputIndexHolder) this.target).index;
        TimedMessageOutput.output(time, buffer, index);
    }

    @Override
    public Object construct() {
        switch (this.kind) {
            case 8: {
                Constructor<?> constructor = (Constructor) this.target;
                Object o = null;
                try {
                    // A null argument array is accepted by Constructor.newInstance for a
                    // constructor with no parameters.
                    o = constructor.newInstance(null);
                } catch (InstantiationException e) {
                    // Only InstantiationException is wrapped and thrown here; the other two
                    // failures are handed to InstanceCreationFailure.raise with the message and cause, and o stays null
                    // unless newInstance returned.
                    throw new RuntimeException("Failed to invoke constructor '" + ReflectionHelpers.constructorToString(constructor) + "' with no args", e);
                } catch (InvocationTargetException e) {
                    InstanceCreationFailure.raise("Failed to invoke constructor '" + ReflectionHelpers.constructorToString(constructor) + "' with no args", e.getCause());
                } catch (IllegalAccessException e) {
                    RecordAccessor accessor = ReflectionHelpers.RECORD_ACCESSOR;
                    InstanceCreationFailure.raise("Unexpected IllegalAccessException occurred (Gson 2.13.2). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.", e);
                }
                return o;
            }
            default: {
                Class type = (Class) this.target;
                try {
                    // Any failure from UnsafeAllocator.INSTANCE.newInstance is wrapped in a RuntimeException that names the
                    // type.
                    return UnsafeAllocator.INSTANCE.newInstance(type);
                } catch (Exception e) {
                    throw new RuntimeException("Unable to create instance of " + type + ". Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.", e);
                }
            }
        }
    }

    @Override
    public long map(long positionUs) {
        FlacStreamMetadata streamMetadata = (FlacStreamMetadata) this.target;
        // Scales a microsecond position by sampleRate per second and constrains it to 0 ..
        // totalSamples - 1; for example 2,500,000 µs with sampleRate = 4 gives 10.
        long sampleNumber = positionUs * streamMetadata.sampleRate / C.MICROS_PER_SECOND;
        return Util.constrainValue(sampleNumber, 0L, streamMetadata.totalSamples - 1L);
    }

    /**
     * POSTs request.second to the URL in request.first and reduces the outcome to a TransportResponse of status code,
     * optional redirect URL and a long read from the reply. Connection and encoding failures
     * become codes 500 and 400 instead of exceptions.
     */
    public TransportResponse sendRequest(ValueTriple request) throws IOException {
        CctBackend cctBackend = (CctBackend) this.target;
        URL url = (URL) request.first;
        String tag = "TRuntime.".concat("CctTransportBackend");
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, String.format("Making request to: %s", url));
        }
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Waits up to 30 seconds to connect and 130 seconds for each read.
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(130000);
        connection.setDoOutput(true);
        // Redirects are not followed automatically, so 301, 302 and 307 reach the check below and
        // go back to the caller with their Location.
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("User-Agent", "datatransport/3.1.9 android/");
        connection.setRequestProperty("Content-Encoding", "gzip");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Accept-Encoding", "gzip");
        // The key header is sent only when request.third is non-null.
        String apiKey = (String) request.third;
        if (apiKey != null) {
            connection.setRequestProperty("X-Goog-Api-Key", apiKey);
        }
        // The connection opens at getOutputStream, so DNS and connect failures surface inside this
        // try. Resources close in reverse order, so the gzip stream finishes its trailer before
        // the underlying stream closes and before the status is read.
        try (OutputStream os = connection.getOutputStream(); OutputStream gzipOs = new GZIPOutputStream(os)) {
            DataEncoder dataEncoder = cctBackend.encoder;
            BatchedLogRequest body = (BatchedLogRequest) request.second;
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(gzipOs));
            // Encodes the body through the backend's JSON data encoder, then flushes the writer
            // so buffered text reaches the gzip stream before it closes.
            dataEncoder.encode(body, writer);
            writer.flush();
        } catch (ConnectException | UnknownHostException e) {
            Logging.e("CctTransportBackend", "Couldn't open connection, returning with 500", e);
            return new TransportResponse(500, null, 0L);
        } catch (EncodingException | IOException e) {
            Logging.e("CctTransportBackend", "Couldn't encode request, returning with 400", e);
            return new TransportResponse(400, null, 0L);
        }
        int responseCode = connection.getResponseCode();
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, String.format("Status Code: %d", responseCode));
        }
        Logging.d("CctTransportBackend", "Content-Type: %s", connection.getHeaderField("Content-Type"));
        Logging.d("CctTransportBackend", "Content-Encoding: %s", connection.getHeaderField("Content-Encoding"));
        // A redirect carries the Location header as a URL and a zero long; any other non-200 code
        // returns with neither.
        if (responseCode == 302 || responseCode == 301 || responseCode == 307) {
            String location = connection.getHeaderField("Location");
            return new TransportResponse(responseCode, new URL(location), 0L);
        }
        if (responseCode != 200) {
            return new TransportResponse(responseCode, null, 0L);
        }
        // The body is gunzipped only when the server reports "gzip" as its Content-Encoding;
        // otherwise it is read as sent.
        try (InputStream inputStream = connection.getInputStream()) {
            try (InputStream responseStream =
                         "gzip".equals(connection.getHeaderField("Content-Encoding"))
                                 ? new GZIPInputStream(inputStream)
                                 : inputStream) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream));
                // LogResponse parses the reply text, and its next-request wait becomes the long in
                // the result; an empty or malformed body fails there.
                long nextRequestMillis = LogResponse.fromJson(reader).getNextRequestWaitMillis();
                return new TransportResponse(responseCode, null, nextRequestMillis);
            }
        }
    }

    @Override
    public void onFrame(VideoFrame frame) {
        SinkHolder helper = (SinkHolder) this.target;
        // Compares rotated sizes, so a frame turning from 1280x720 to 720x1280 counts as a change
        // and triggers a resize, while repeated frames of the same size skip straight to
        // forwarding.
        if (frame.getRotatedWidth() != helper.frameWidth || frame.getRotatedHeight() != helper.frameHeight) {
            helper.frameWidth = frame.getRotatedWidth();
            helper.frameHeight = frame.getRotatedHeight();
            helper.surfaceTexture.setDefaultBufferSize(helper.frameWidth, helper.frameHeight);
            // The new size is stored and the buffer resized before sizeCallback is told and before
            // the frame is forwarded, so the receiver already sees the new dimensions.
            helper.sizeCallback.onVideoSizeChanged(helper.texture.id, helper.frameWidth, helper.frameHeight);
        }
        helper.renderer.onFrame(frame);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodResult result) {
        switch (this.kind) {
            case 0: {
                // Kind 0 answers app-lock calls; the activity comes from the ValueTriple stored as target
                // and is used only by "state" and "authenticate".
                MainActivity act = (MainActivity) ((ValueTriple) this.target).first;
                String method = call.method;
                try {
                    // Cases that return reply themselves; "unlock" and "verify" break out of the
                    // switch to the shared verify call below, and unknown methods break the label
                    // to reach result.notImplemented().
                    unhandled:
                    {
                        switch (method) {
                            case "setPasscode": {
                                String passcode = (String) call.argument("passcode");
                                ResultCallback callback = new ResultCallback(result, 1);
                                // A passcode is saved only when the app is unlocked, the passcode
                                // passes isValidPinFormat and no save is already running; otherwise
                                // the callback receives FALSE.
                                if (!AppLock.locked && AppLock.isValidPinFormat(passcode) && !AppLock.verifying) {
                                    byte[] salt = new byte[16];
                                    AppLock.random.nextBytes(salt);
                                    // Set before the work is queued, so a second call arriving
                                    // while the save runs is refused instead of starting a
                                    // parallel save.
                                    AppLock.verifying = true;
                                    AppLock.executor.execute(new TaskRunnable3(passcode, salt, callback, 0));
                                    return;
                                }
                                callback.accept(Boolean.FALSE);
                                return;
                            }
                            case "unlock":
                                break;
                            case "verify":
                                break;
                            case "lock": {
                                AppLock.lock();
                                result.success(null);
                                return;
                            }
                            case "reset": {
                                Boolean cleared = AppLock.resetCredentials(true);
                                result.success(cleared);
                                return;
                            }
                            case "shown": {
                                // generation is required; a missing value throws on the Number
                                // cast and the outer catch replies "app_lock_failed". color is
                                // optional and is stored only when supplied.
                                Object generationArg = call.argument("generation");
                                int generation = ((Number) generationArg).intValue();
                                Number number = (Number) call.argument("color");
                                Integer color;
                                if (number != null) {
                                    color = number.intValue();
                                } else {
                                    color = null;
                                }
                                if (color != null) {
                                    AppLock.cachedBackgroundColor = color;
                                }
                                // Only a report matching the current AppLock.generation is
                                // recorded and schedules LockRunnable(2) after 80 ms; a stale generation
                                // still gets a reply but changes nothing else.
                                if (generation == AppLock.generation) {
                                    AppLock.lastSeenGeneration = generation;
                                    AppLock.mainHandler.postDelayed(new LockRunnable(2), 80L);
                                }
                                result.success(null);
                                return;
                            }
                            case "state": {
                                Map state = AppLock.getLockStatus(act);
                                result.success(state);
                                return;
                            }
                            case "setTimeout": {
                                Object minutes = call.argument("minutes");
                                Boolean saved = AppLock.setTimeoutMinutes(((Number) minutes).intValue());
                                result.success(saved);
                                return;
                            }
                            case "disable": {
                                Boolean cleared = AppLock.resetCredentials(false);
                                result.success(cleared);
                                return;
                            }
                            case "authenticate": {
                                Object title = call.argument("title");
                                // Both title and cancel must be present; a missing one throws
                                // NullPointerException, which becomes the "app_lock_failed" error.
                                Objects.requireNonNull(title);
                                Object cancel = call.argument("cancel");
                                Objects.requireNonNull(cancel);
                                AppLock.authenticateWithBiometric(act, (String) title, (String) cancel, new ResultCallback(result, 2));
                                return;
                            }
                            case "setBiometric": {
                                Object enabledArg = call.argument("enabled");
                                boolean enabled = (Boolean) enabledArg;
                                boolean changed;
                                // The biometric flag changes only while unlocked and with a
                                // passcode set; commit writes synchronously, so the listener is
                                // notified after the value is stored.
                                if (!AppLock.locked && AppLock.hasPin()) {
                                    SharedPreferences prefs = AppLock.prefs;
                                    prefs.edit().putBoolean("biometric", enabled).commit();
                                    LockStateListener listener = AppLock.lockListener;
                                    if (listener != null) {
                                        listener.onLockStateChanged();
                                    }
                                    changed = true;
                                } else {
                                    changed = false;
                                }
                                result.success(changed);
                                return;
                            }
                            default:
                                break unhandled;
                        }
                        // "unlock" passes true and "verify" passes false as the second argument;
                        // the reply comes later through the ResultCallback.
                        AppLock.verifyPin((String) call.argument("passcode"), method.equals("unlock"), new ResultCallback(result, 0));
                        return;
                    }
                    result.notImplemented();
                } catch (Exception e) {
                    result.error("app_lock_failed", "App lock is unavailable.", null);
                }
                return;
            }
            case 2: {
                // Kind 2 hands the call to CallMethodCoroutine on the manager's scope via Support.launch; the reply is sent
                // from there, not here.
                CallManager manager = (CallManager) this.target;
                Support.launch(manager.scope, new CallMethodCoroutine(call, manager, result, null));
                return;
            }
            case 3: {
                // Kind 3 answers call-setting requests; any exception, including a bad argument
                // cast or a failed requirement, becomes the "call_settings_failed" error.
                final CallSettingsController controller = (CallSettingsController) this.target;
                SharedPreferences preferences = controller.preferences;
                Executor executor = controller.executor;
                Context context = controller.context;
                Uri silentUri = CallSettingsController.SILENT_URI;
                try {
                    switch (call.method) {
                        case "openFullScreen":
                            controller.openFullScreenIntentSettings();
                            result.success(null);
                            return;
                        case "stopPreview":
                            controller.stopRingtone();
                            result.success(null);
                            return;
                        case "askLockScreen": {
                            boolean shouldAskLockScreen = false;
                            // The lock-screen prompt is offered only when full-screen intents are
                            // unavailable, and then only if a need was flagged, it was never
                            // asked, or the last ask was at least 259,200,000 ms (72 hours) ago.
                            // Asked 100 hours ago gives 360,000,000 ms, so it asks again and
                            // records the new time.
                            if (!FullScreenSupport.isAllowed(context)) {
                                boolean needsLockScreen = preferences.getBoolean("full_screen_needed", false);
                                long askedAgo = preferences.getLong("full_screen_asked_at", 0L);
                                if (needsLockScreen || askedAgo == 0L || System.currentTimeMillis() - askedAgo >= 259200000L) {
                                    preferences.edit()
                                            .putLong("full_screen_asked_at", System.currentTimeMillis())
                                            .putBoolean("full_screen_needed", false)
                                            .apply();
                                    shouldAskLockScreen = true;
                                }
                            }
                            result.success(shouldAskLockScreen);
                            return;
                        }
                        case "upload":
                            // Only one upload may be pending; a second request while one is held
                            // throws, which reaches the error reply.
                            if (controller.pickRingtoneResult != null) {
                                throw new IllegalStateException("Check failed.");
                            }
                            // The result is kept and answered later, when the audio document
                            // picker started with request code 22899 returns.
                            controller.pickRingtoneResult = result;
                            controller.activity.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT)
                                            .setType("audio/*")
                                            .addCategory(Intent.CATEGORY_OPENABLE),
                                    22899);
                            return;
                        case "preview": {
                            // Any running preview is stopped first, so at most one ringtone plays.
                            controller.stopRingtone();
                            String uriString = (String) call.argument("uri");
                            Uri alertUri;
                            // No uri means the device's default ringtone, the SILENT_URI string
                            // means play nothing, and anything else is parsed as given.
                            if (uriString == null) {
                                alertUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
                            } else if (uriString.equals(silentUri.toString())) {
                                alertUri = null;
                            } else {
                                alertUri = Uri.parse(uriString);
                            }
                            if (alertUri != null) {
                                Object outcome;
                                try {
                                    Ringtone ringtone = RingtoneManager.getRingtone(context, alertUri);
                                    outcome = ringtone;
                                    if (ringtone != null) {
                                        ringtone.setAudioAttributes(new AudioAttributes.Builder()
                                                .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                                                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                                .build());
                                        ringtone.play();
                                    }
                                } catch (Throwable t) {
                                    // A failure to load or play is kept as an ErrorWrapper rather than
                                    // thrown, so the field is set to null and the call still
                                    // succeeds.
                                    outcome = new ErrorWrapper(t);
                                }
                                controller.ringtone = (Ringtone) (outcome instanceof ErrorWrapper ? null : outcome);
                            }
                            // The stop task is posted after 6,000 ms even for the silent choice,
                            // which caps a preview at six seconds.
                            controller.mainHandler.postDelayed(controller.stopRingtoneTask, 6000L);
                            result.success(null);
                            return;
                        }
                        case "phoneRingtones":
                            // The ringtone list is built on the executor; RingtoneListTask sends the reply from
                            // there.
                            executor.execute(new RingtoneListTask(controller, result, 7));
                            return;
                        case "get": {
                            Map settings = controller.getSettings();
                            result.success(settings);
                            return;
                        }
                        case "set": {
                            SharedPreferences.Editor editor = preferences.edit();
                            Boolean ring = (Boolean) call.argument("ring");
                            // Only keys present in the call are written, so omitted settings keep
                            // their stored values.
                            if (ring != null) {
                                editor.putBoolean("ring", ring);
                            }
                            String vibration = (String) call.argument("vibration");
                            if (vibration != null) {
                                // An unknown vibration mode throws before apply, so nothing from
                                // this call is saved and the caller gets the error reply.
                                if (!CallSettingsController.VIBRATION_MODES.contains(vibration)) {
                                    throw new IllegalArgumentException("Failed requirement.");
                                }
                                editor.putString("vibration", vibration);
                            }
                            editor.apply();
                            Map settings = controller.getSettings();
                            result.success(settings);
                            return;
                        }
                        case "vibrate": {
                            String vibration = (String) call.argument("vibration");
                            // A null pattern skips vibration; -1 as the repeat index plays the
                            // waveform once. Vibration failures are ignored and the call always
                            // gets a null reply.
                            long[] pattern = CallUtils.vibrationPattern(vibration);
                            if (pattern != null) {
                                try {
                                    Vibrator vibrator = context.getSystemService(Vibrator.class);
                                    if (vibrator != null) {
                                        vibrator.vibrate(VibrationEffect.createWaveform(pattern, -1));
                                    }
                                } catch (Throwable e) {
                                    // Ignore this.
                                }
                            }
                            result.success(null);
                            return;
                        }
                        case "setRingtone":
                            // The ringtone is stored on the executor; TaskRunnable3 sends the reply
                            // when it finishes.
                            executor.execute(new TaskRunnable3(controller, call, result, 5));
                            return;
                        default:
                            break;
                    }
                    result.notImplemented();
                } catch (Exception e) {
                    // An upload whose picker could not start is not left pending.
                    if (controller.pickRingtoneResult == result) {
                        controller.pickRingtoneResult = null;
                    }
                    result.error("call_settings_failed", "The call setting is unavailable.", null);
                }
                return;
            }
            case 7: {
                ChatSoundPlayer player = (ChatSoundPlayer) this.target;
                try {
                    switch (call.method) {
                        case "play": {
                            Object arguments = call.arguments;
                            // The sound name is the raw argument when it is a String; any other
                            // argument plays "".
                            String sound = arguments instanceof String ? (String) arguments : null;
                            player.play(sound == null ? "" : sound);
                            break;
                        }
                        case "prepare":
                            player.prepare();
                            break;
                        // Unknown methods reply through notImplemented() and return before the shared null
                        // reply below.
                        default:
                            result.notImplemented();
                            return;
                    }
                    result.success(null);
                } catch (Exception e) {
                    result.error("sound_unavailable", "Chat sound unavailable", null);
                }
                return;
            }
            case 13: {
                MediaLibrary self = (MediaLibrary) this.target;
                Activity act = self.activity;
                boolean visual = !Objects2.equal(call.argument("visual"), Boolean.FALSE);
                String method = call.method;
                // Switches on String.hashCode and then confirms with equals, since different
                // strings can share a hash; a mismatch falls to result.notImplemented().
                switch (method.hashCode()) {
                    case -1423461020:
                        if (method.equals("access")) {
                            String status = self.accessState(visual);
                            result.success(status);
                            return;
                        }
                        result.notImplemented();
                        return;
                    case -1367751899:
                        if (method.equals("camera")) {
                            // The camera is refused while a camera result or a permission request
                            // is pending, so only one capture runs at a time.
                            if (self.pendingCameraCapture == null && self.pendingMediaPermission == null) {
                                // Without camera permission the result is parked in pendingMediaPermission
                                // and permission requested with code 22883; the reply comes after
                                // the permission answer.
                                if (!self.hasPermission("android.permission.CAMERA")) {
                                    self.pendingMediaPermission = result;
                                    act.requestPermissions(new String[]{"android.permission.CAMERA"}, 22883);
                                    return;
                                }
                                self.openCamera(result);
                                return;
                            }
                            result.error("device_library_busy", "Camera already open.", null);
                            return;
                        }
                        result.notImplemented();
                        return;
                    case -739638752:
                        if (method.equals("pickMany")) {
                            if (self.pickCall != null) {
                                result.error("media_pick_busy", "A file is already being chosen.", null);
                                return;
                            }
                            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT)
                                    .addCategory(Intent.CATEGORY_OPENABLE)
                                    .setType("*/*")
                                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                            try {
                                // pickCall is set before launching so the activity result can find
                                // it, and cleared again when no picker exists, which replies with
                                // an empty list instead of an error.
                                self.pickCall = result;
                                act.startActivityForResult(intent, 22885);
                                return;
                            } catch (ActivityNotFoundException e) {
                                self.pickCall = null;
                                result.success(EmptyList.INSTANCE);
                                return;
                            }
                        }
                        result.notImplemented();
                        return;
                    case 166208699:
                        if (method.equals("library")) {
                            // "library" and "thumbnail" leave the switch to share the background
                            // load below.
                            break;
                        }
                        result.notImplemented();
                        return;
                    case 871967955:
                        if (method.equals("requestAccess")) {
                            // One access request at a time; the pending entry keeps both the
                            // result and the visual flag for when permissions return.
                            if (self.pendingAccessRequest != null) {
                                result.error("device_library_busy", "Already asking.", null);
                                return;
                            }
                            Boolean visualFlag = visual;
                            self.pendingAccessRequest = new KeyValuePair(result, visualFlag);
                            act.requestPermissions(MediaLibrary.permissionsFor(visual), 22882);
                            return;
                        }
                        result.notImplemented();
                        return;
                    case 1330532588:
                        if (method.equals("thumbnail")) {
                            break;
                        }
                        result.notImplemented();
                        return;
                    default:
                        result.notImplemented();
                        return;
                }
                Callable task = () -> MediaLibrary.loadMedia(call, self, visual);
                MethodResult reply = result;
                try {
                    // The load runs on the library's executor and replies through TaskRunnable3; a full or
                    // shut-down executor gets the "device_library_busy" error at once.
                    self.executor.execute(new TaskRunnable3(task, self, reply, 9));
                } catch (RejectedExecutionException e) {
                    reply.error("device_library_busy", "Storage is busy. Try again.", null);
                }
                return;
            }
            case 22: {
                SignInController auth = (SignInController) this.target;
                String method = call.method;
                if (method.equals("available")) {
                    // Available only when a server client id is set and Play services report
                    // SUCCESS for the activity.
                    Boolean googleAvailable = !StringsKt.isBlank(auth.serverClientId) && GoogleApiAvailabilityLight.getInstance()
                            .isGooglePlayServicesAvailable(auth.activity, GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE) == ConnectionResult.SUCCESS;
                    result.success(googleAvailable);
                } else if (method.equals("idToken")) {
                    // The token is fetched on auth's scope; IdTokenCoroutine sends the reply.
                    Support.launch(auth.scope, new IdTokenCoroutine(auth, result, null, 7));
                } else {
                    result.notImplemented();
                }
                return;
            }
            default: {
                // The default kind handles links and sharing; every validation failure throws and
                // becomes the "links_failed" error.
                Activity act = ((LinkHandler) this.target).activity;
                try {
                    String method = call.method;
                    int hashCode = method.hashCode();
                    if (hashCode != -1582038612) {
                        if (hashCode != -1335459046) {
                            if (hashCode == 1026346948 && method.equals("openWebLink")) {
                                // A missing url becomes an empty string, which has no scheme and
                                // so fails the first check.
                                String link = "";
                                String url = (String) call.argument("url");
                                if (url != null) {
                                    link = url;
                                }
                                Uri uri = Uri.parse(link);
                                invalid:
                                {
                                    if (SetsKt.setOf(new String[]{"http", "https"}).contains(uri.getScheme())) {
                                        String host = uri.getHost();
                                        if (host != null && !StringsKt.isBlank(host)) {
                                            String userInfo = uri.getUserInfo();
                                            if (userInfo == null || userInfo.length() == 0) {
                                                int port = uri.getPort();
                                                if (-1 <= port && port < 65536) {
                                                    // Reject control characters, spaces and backslashes.
                                                    for (int i = 0; i < link.length(); i++) {
                                                        char c = link.charAt(i);
                                                        if (c <= ' ' || c == '\\') {
                                                            break invalid;
                                                        }
                                                    }
                                                    // The selector matches only on the scheme, so only
                                                    // apps that handle plain browsable http or https
                                                    // links can take the intent.
                                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri)
                                                            .addCategory(Intent.CATEGORY_BROWSABLE);
                                                    // Only let a browser for this scheme handle the link.
                                                    intent.setSelector(new Intent(Intent.ACTION_VIEW,
                                                            Uri.parse(uri.getScheme() + ":"))
                                                            .addCategory(Intent.CATEGORY_BROWSABLE));
                                                    act.startActivity(intent);
                                                    result.success(Boolean.TRUE);
                                                    return;
                                                }
                                            }
                                        }
                                    }
                                }
                                // Reached by every link that fails a check above.
                                throw new IllegalArgumentException("Failed requirement.");
                            }
                        } else if (method.equals("takeLaunch")) {
                            // Replies with whatever LinkHandler.extractLink derives from the
                            // activity's current intent.
                            String launch = LinkHandler.extractLink(act.getIntent());
                            result.success(launch);
                            return;
                        }
                    } else if (method.equals("shareText")) {
                        Object text = call.argument("text");
                        // text is required, and a non-String throws on the cast.
                        int length = ((String) text).length();
                        // Accepts 1 to 2,000 characters; an empty text or one of 2,001 characters
                        // throws.
                        if (1 > length || length >= 2001) {
                            throw new IllegalArgumentException("Failed requirement.");
                        }
                        String shared = (String) text;
                        // The text goes both as EXTRA_TEXT and as "sms_body".
                        Intent intent = new Intent(Intent.ACTION_SEND)
                                .setType("text/plain")
                                .putExtra(Intent.EXTRA_TEXT, shared)
                                .putExtra("sms_body", shared);
                        // The chooser title comes from the "title" argument and may be null.
                        act.startActivity(Intent.createChooser(intent, (CharSequence) call.argument("title")));
                        result.success(Boolean.TRUE);
                        return;
                    }
                    result.notImplemented();
                } catch (Exception e) {
                    result.error("links_failed", "The link is unavailable.", null);
                }
                return;
            }
        }
    }
}
