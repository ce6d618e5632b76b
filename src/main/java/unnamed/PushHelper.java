/*
 * Bundles several unrelated services in one class, where the int variant set at construction picks
 * how the interface methods behave. It schedules and cancels per-user background transfer and sync
 * work through WorkManager. It converts a protobuf preference map to and from MutablePreferences.
 * It encodes and decodes JSON method-call and result envelopes as UTF-8 byte buffers. It also
 * decrypts push payloads with an AES master key for each user, kept wrapped by an Android Keystore
 * key, and keeps a static tag/id lock that acquire and release share.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import androidx.datastore.preferences.PreferencesProto;
import androidx.datastore.preferences.core.Preferences;
import androidx.datastore.preferences.protobuf.ByteString;
import androidx.datastore.preferences.protobuf.CodedOutputStream;
import androidx.datastore.preferences.protobuf.Internal;
import androidx.datastore.preferences.protobuf.InvalidProtocolBufferException;
import androidx.media3.common.Format;
import androidx.media3.exoplayer.metadata.MetadataDecoderFactory;
import androidx.media3.extractor.metadata.MetadataDecoder;
import androidx.media3.extractor.metadata.dvbsi.AppInfoTableDecoder;
import androidx.media3.extractor.metadata.emsg.EventMessageDecoder;
import androidx.media3.extractor.metadata.icy.IcyDecoder;
import androidx.media3.extractor.metadata.id3.Id3Decoder;
import androidx.media3.extractor.metadata.scte35.SpliceInfoDecoder;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.OutOfQuotaPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;
import kotlinx.coroutines.ExecutorsKt;

import com.google.android.gms.cloudmessaging.CloudMessage;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.annotations.concurrent.Background;
import com.google.firebase.annotations.concurrent.Blocking;
import com.google.firebase.annotations.concurrent.Lightweight;
import com.google.firebase.annotations.concurrent.UiThread;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.components.Qualified;

import top.normetix.migration.FlutterTransferWorker;

/**
 * A single final class serving six interfaces; the shared constants below differ only in variant,
 * which create, then and toString switch on, while the scheduling, codec, preference, lock and
 * crypto methods ignore it.
 */
public final class PushHelper implements ComponentFactory, SuccessContinuation, MethodCodec, DecodeStep, Continuation, MetadataDecoderFactory {
    /**
     * One shared instance per variant number; callers pick behaviour by choosing the constant
     * rather than constructing new objects.
     */
    public static final PushHelper VARIANT_1 = new PushHelper(1);
    public static final PushHelper VARIANT_20 = new PushHelper(20);
    public static final PushHelper VARIANT_21 = new PushHelper(21);
    public static final PushHelper VARIANT_22 = new PushHelper(22);
    public static final PushHelper VARIANT_23 = new PushHelper(23);
    public static final PushHelper VARIANT_24 = new PushHelper(24);
    public static final PushHelper VARIANT_25 = new PushHelper(25);
    public static final PushHelper VARIANT_26 = new PushHelper(26);
    public static final PushHelper VARIANT_17 = new PushHelper(17);
    public static final PushHelper VARIANT_18 = new PushHelper(18);
    public static final PushHelper VARIANT_7 = new PushHelper(7);
    public static final PushHelper VARIANT_2 = new PushHelper(2);
    public static final PushHelper VARIANT_3 = new PushHelper(3);
    public static final PushHelper VARIANT_4 = new PushHelper(4);
    public static final PushHelper VARIANT_19 = new PushHelper(19);
    public static final PushHelper VARIANT_5 = new PushHelper(5);
    public static final PushHelper VARIANT_6 = new PushHelper(6);
    public static final PushHelper VARIANT_9 = new PushHelper(9);
    public static final PushHelper VARIANT_10 = new PushHelper(10);
    public static final PushHelper VARIANT_11 = new PushHelper(11);
    public static final PushHelper VARIANT_12 = new PushHelper(12);
    public static final PushHelper VARIANT_8 = new PushHelper(8);
    public static final PushHelper VARIANT_13 = new PushHelper(13);
    public static final PushHelper VARIANT_14 = new PushHelper(14);
    public static final PushHelper VARIANT_15 = new PushHelper(15);
    /**
     * The one instance that lock and key callers share, so acquire and release meet on one
     * monitor.
     */
    public static final PushHelper INSTANCE = VARIANT_1;
    /**
     * Cleared by acquire when the "ui" tag takes the lock and by release when the "worker" tag
     * gives it up; volatile so readers without the monitor see those writes.
     */
    public static volatile boolean busy;
    /**
     * Tag of the current lock holder, with null meaning the lock is free; both acquire and release
     * test it before touching activeId.
     */
    public static volatile String activeTag;
    /**
     * Paired with activeTag; it is written only inside the synchronized sections of acquire and
     * release, so it relies on that monitor rather than volatile.
     */
    public static String activeId;
    /**
     * Selects the branch taken in create, then and toString; the other methods do not read it.
     */
    public final int variant;

    /**
     * Cancels every kind of work queued for one user: the two unique chains by name and the two
     * tags, each through WorkManager, which runs the cancellations asynchronously.
     */
    public static void cancelUserWork(Context ctx, long userId) {
        WorkManager w = WorkManager.getInstance(ctx);
        // Built with the same prefixed call enqueueMediaUpload uses for its unique name, so this
        // cancels that upload chain.
        w.cancelUniqueWork(EncodingUtils.prefixed(userId, "flutter-media-uploads:"));
        w.cancelUniqueWork("flutter-sync:" + userId);
        // Matches the tag schedulePeriodicSync attaches and checks for, so after this a later
        // schedulePeriodicSync call no longer finds unfinished work and enqueues again.
        w.cancelAllWorkByTag("flutter-periodic-user:" + userId);
        WorkManager.getInstance(ctx).cancelAllWorkByTag("media-user:" + userId);
    }

    /**
     * Queues a one-time FlutterTransferWorker run for a user with the user id and the downloading
     * flag as input. It is kept in a unique chain for that user, so repeated calls are merged
     * according to the chosen policy.
     */
    public static void enqueueMediaUpload(
            Context ctx,
            long user,
            boolean replaceExisting,
            boolean downloading
    ) {
        // Only positive user ids are accepted; zero or negative ids skip straight to the "Failed
        // requirement." argument error at the end.
        if (user > 0L) {
            OneTimeWorkRequest.Builder upload = new OneTimeWorkRequest.Builder(FlutterTransferWorker.class);
            KeyValuePair[] pairs = new KeyValuePair[2];
            pairs[0] = new KeyValuePair("user", user);
            pairs[1] = new KeyValuePair("downloading", downloading);
            Data.Builder data = new Data.Builder();
            for (int i = 0; i < 2; i++) {
                KeyValuePair pair = pairs[i];
                // put takes the key string from first and the value from second.
                data.put((String) pair.first, pair.second);
            }
            upload.setInputData(data.build());
            // The same builder takes the tag before build; the input set above is already part
            // of it.
            OneTimeWorkRequest.Builder upload2 = upload;
            upload2.addTag(EncodingUtils.prefixed(user, "flutter-media-user:"));
            OneTimeWorkRequest upload3 = upload2.build();
            WorkManager w = WorkManager.getInstance(ctx);
            // An existing chain of the user is replaced when replaceExisting is true and kept
            // otherwise.
            w.enqueueUniqueWork(
                    EncodingUtils.prefixed(user, "flutter-media-uploads:"),
                    replaceExisting ? ExistingWorkPolicy.REPLACE : ExistingWorkPolicy.KEEP,
                    Collections.singletonList(upload3)
            );
            return;
        }
        Checks.requireFailed("Failed requirement.");
    }

    /**
     * Ensures a 15-minute periodic sync exists for a user. It first lists all work and returns
     * early if any unfinished item carries the user's periodic tag, and otherwise builds and
     * enqueues a new periodic request.
     */
    public static void schedulePeriodicSync(Context ctx, long user) {
        if (user > 0L) {
            WorkManager w = WorkManager.getInstance(ctx);
            String tag = EncodingUtils.prefixed(user, "flutter-periodic-user:");
            Object result;
            try {
                result = w.getWorkInfos(WorkQuery.fromStates(WorkInfo.State.values())).get();
            } catch (Throwable e) {
                // Any failure of the query, including an interrupted or failed get, is captured
                // instead of thrown.
                result = Collections.emptyList();
            }
            // A failed query is treated as an empty list, so scheduling goes ahead rather than
            // being skipped.
            List list = (List) result;
            // Already scheduled for this user
            for (WorkInfo it : (List<WorkInfo>) list) {
                // Finished work is ignored, so a cancelled or completed periodic request does not
                // stop a fresh one from being scheduled.
                if (!it.getState().isFinished() && it.getTags().contains(tag)) {
                    return;
                }
            }
            PeriodicWorkRequest.Builder upload = new PeriodicWorkRequest.Builder(FlutterTransferWorker.class,
            // 900000 ms is a 15-minute repeat interval.
                    900000L, TimeUnit.MILLISECONDS,
            // coerceIn clamps 900000 into [300000, 900000] and returns 900000, so the flex window
            // spans the whole 15-minute interval.
                    RangesKt.coerceIn(900000L, 300000L, 900000L), TimeUnit.MILLISECONDS);
            KeyValuePair[] pairs = new KeyValuePair[2];
            pairs[0] = new KeyValuePair("user", user);
            pairs[1] = new KeyValuePair("mode", "sync");
            Data.Builder data = new Data.Builder();
            for (int i = 0; i < 2; i++) {
                KeyValuePair pair = pairs[i];
                data.put((String) pair.first, pair.second);
            }
            upload.setInputData(data.build());
            // An empty set, so the constraints carry no content-URI triggers.
            Set contentUris = CollectionsKt.toSet(new LinkedHashSet<>());
            upload.setConstraints(new Constraints(
                    NetworkType.CONNECTED,
                    false,
                    false,
                    true,
                    true,
                    -1L,
                    -1L,
                    contentUris
            ));
            upload.addTag(tag);
            upload.setInitialDelay(900000L, TimeUnit.MILLISECONDS);
            // Guards against now plus the initial delay passing Long.MAX_VALUE; with a 900000 ms
            // delay this holds for any realistic clock value.
            if (Long.MAX_VALUE - System.currentTimeMillis() > 900000L) {
                PeriodicWorkRequest request = upload.build();
                // The unique name is fixed instead of built per user, so every user's periodic
                // request goes into the same unique-work slot, handled by REPLACE.
                w.enqueueUniquePeriodicWork(
                        "PeriodicSyncWorker",
                        ExistingPeriodicWorkPolicy.REPLACE,
                        request
                );
                return;
            }
            Checks.requireFailed("The given initial delay is too large and will cause an overflow!");
        } else {
            Checks.requireFailed("Failed requirement.");
        }
    }

    /**
     * Enqueues a one-time, expedited sync run for a user, with "user" and mode "sync" as input,
     * under a unique name per user using APPEND_OR_REPLACE.
     */
    public static void scheduleSync(Context ctx, long user) {
        if (user > 0L) {
            OneTimeWorkRequest.Builder upload = new OneTimeWorkRequest.Builder(FlutterTransferWorker.class);
            KeyValuePair[] pairs = new KeyValuePair[2];
            pairs[0] = new KeyValuePair("user", user);
            pairs[1] = new KeyValuePair("mode", "sync");
            Data.Builder data = new Data.Builder();
            for (int i = 0; i < 2; i++) {
                KeyValuePair pair = pairs[i];
                data.put((String) pair.first, pair.second);
            }
            upload.setInputData(data.build());
            // Marks the request expedited; past the expedited quota it runs as ordinary work.
            upload.setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST);
            Set contentUris = CollectionsKt.toSet(new LinkedHashSet<>());
            upload.setConstraints(new Constraints(
                    NetworkType.CONNECTED,
                    false,
                    false,
                    false,
                    false,
                    -1L,
                    -1L,
                    contentUris
            ));
            OneTimeWorkRequest.Builder upload2 = upload;
            upload2.addTag(EncodingUtils.prefixed(user, "flutter-sync-user:"));
            OneTimeWorkRequest upload3 = upload2.build();
            WorkManager w = WorkManager.getInstance(ctx);
            // Named with the same "flutter-sync:" prefix that cancelUserWork cancels by name.
            w.enqueueUniqueWork(
                    EncodingUtils.prefixed(user, "flutter-sync:"),
                    ExistingWorkPolicy.APPEND_OR_REPLACE,
                    Collections.singletonList(upload3)
            );
        } else {
            Checks.requireFailed("Failed requirement.");
        }
    }

    /**
     * Only stores the variant; all instances are otherwise stateless, since the lock fields are
     * static.
     */
    public PushHelper(int i) {
        this.variant = i;
    }

    /**
     * Parses a preference map proto from the stream and copies each entry into a MutablePreferences
     * by its value case, failing on unset or unknown cases. It returns a new store built from a
     * LinkedHashMap copy of the collected map. Any exception, checked or not, is rethrown
     * unchanged through sneakyThrow.
     */
    public static MutablePreferences readPreferences(FileInputStream input) {
        try {
            PreferencesProto.PreferenceMap preferences;
            try {
                // Java rejects a catch of a checked exception the try block cannot throw, so this
                // unreachable throw lets the catch below compile.
                if (false) throw (InvalidProtocolBufferException) null;
                preferences = PreferencesProto.PreferenceMap.parseFrom(input);
            } catch (InvalidProtocolBufferException a) {
                // Parse failures are rethrown as the corruption exception, with the parser error
                // kept as the cause.
                throw new CorruptedDataException(
                        "Unable to parse preferences proto.",
                        a
                );
            }
            // No extra pairs are supplied, so the copy is empty and the length check below is
            // never taken.
            Preferences.Pair[] extensionArray = {};
            MutablePreferences prefs = new MutablePreferences(false);
            Preferences.Pair[] extensionArray2 = Arrays.copyOf(extensionArray, 0);
            prefs.warnIfFrozen();
            if (extensionArray2.length > 0) throw null;
            Map map = preferences.getPreferencesMap();
            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                String name = (String) entry
                        .getKey();
                PreferencesProto.Value value = (PreferencesProto.Value) entry
                        .getValue();
                // A null case is mapped to -1 and reported as "Value case is null"; every other
                // case is translated through ValueCaseTable before the switch.
                PreferencesProto.Value.ValueCase valueCase = value.getValueCase();
                switch (valueCase == null
                        ? -1
                        : ValueCaseTable.CASE_INDEX[valueCase.ordinal()]
                ) {
                    case -1:
                        throw new CorruptedDataException(
                                "Value case is null.",
                                null
                        );
                    case 1:
                        prefs.putValue(
                                new PreferenceKey(name),
                                value.getBoolean()
                        );
                        break;
                    case 2:
                        prefs.putValue(
                                new PreferenceKey(name),
                                value.getFloat()
                        );
                        break;
                    case 3:
                        prefs.putValue(
                                new PreferenceKey(name),
                                value.getDouble()
                        );
                        break;
                    case 4:
                        prefs.putValue(
                                new PreferenceKey(name),
                                value.getInteger()
                        );
                        break;
                    case 5:
                        prefs.putValue(
                                new PreferenceKey(name),
                                value.getLong()
                        );
                        break;
                    case 6: {
                        PreferenceKey key = new PreferenceKey(name);
                        String s = value.getString();
                        prefs.putValue(
                                key,
                                s
                        );
                        break;
                    }
                    case 7: {
                        PreferenceKey key2 = new PreferenceKey(name);
                        List strings = value.getStringSet()
                                .getStringsList();
                        prefs.putValue(
                                key2,
                                CollectionsKt.toSet(strings)
                        );
                        break;
                    }
                    case 8: {
                        PreferenceKey key3 = new PreferenceKey(name);
                        ByteString m = value.getBytes();
                        int size = m.size();
                        byte[] data;
                        // An empty byte string reuses the shared empty array instead of
                        // allocating; otherwise all size bytes are copied into a fresh array.
                        if (size == 0) {
                            data = Internal.EMPTY_BYTE_ARRAY;
                        } else {
                            data = new byte[size];
                            m.copyTo(
                                    data,
                                    0
                            );
                        }
                        prefs.putValue(
                                key3,
                                data
                        );
                        break;
                    }
                    // The table's "not set" slot is rejected like a missing case, so every stored
                    // preference must carry a concrete value.
                    case 9:
                        throw new CorruptedDataException(
                                "Value not set.",
                                null
                        );
                    // Any index outside 1 to 9 or -1 throws, so new proto value kinds cannot be
                    // read until a case is added here.
                    default:
                        throw new NoWhenBranchMatchedException();
                }
            }
            // The result is a second store built from an insertion-ordered copy, so it keeps
            // toPreferencesMap's iteration order.
            Map map2 = prefs
                    .toPreferencesMap();
            LinkedHashMap linkedHashMap = new LinkedHashMap
                    (map2);
            return new MutablePreferences(
                    linkedHashMap,
                    true
            );
        } catch (Throwable thrown) {
            // Rethrows whatever escaped, including checked parse and I/O exceptions, without
            // wrapping or declaring them.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Converts every entry of a MutablePreferences into a value proto chosen by the value's runtime
     * type, then writes the finished map message to the sink. Supported types are Boolean, Float,
     * Double, Integer, Long, String, Set and byte[]. Nothing is written until the whole map has
     * been built.
     */
    public static void writePreferences(
            Object preferences,
            OutputStream output
    ) throws IOException {
        Map map = ((MutablePreferences) preferences).toPreferencesMap();
        PreferencesProto.PreferenceMap.Builder builderForValue = PreferencesProto.PreferenceMap.newBuilder();
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            PreferenceKey key = (PreferenceKey) entry.getKey();
            Object value = entry
                    .getValue();
            String name = key.name;

            PreferencesProto.Value preference;
            if (value instanceof Boolean) {
                PreferencesProto.Value.Builder valueBuilder = PreferencesProto.Value.newBuilder();
                boolean booleanValue = (Boolean) value;
                valueBuilder.setBoolean(booleanValue);
                preference = valueBuilder.build();
            } else if (value instanceof Float) {
                PreferencesProto.Value.Builder valueBuilder = PreferencesProto.Value.newBuilder();
                float floatValue = ((Number) value).floatValue();
                valueBuilder.setFloat(floatValue);
                preference = valueBuilder.build();
            } else if (value instanceof Double) {
                PreferencesProto.Value.Builder valueBuilder = PreferencesProto.Value.newBuilder();
                double doubleValue = ((Number) value).doubleValue();
                valueBuilder.setDouble(doubleValue);
                preference = valueBuilder.build();
            } else if (value instanceof Integer) {
                PreferencesProto.Value.Builder valueBuilder = PreferencesProto.Value.newBuilder();
                int intValue = ((Number) value).intValue();
                valueBuilder.setInteger(intValue);
                preference = valueBuilder.build();
            } else if (value instanceof Long) {
                PreferencesProto.Value.Builder valueBuilder = PreferencesProto.Value.newBuilder();
                long longValue = ((Number) value).longValue();
                valueBuilder.setLong(longValue);
                preference = valueBuilder.build();
            } else if (value instanceof String) {
                PreferencesProto.Value.Builder valueBuilder = PreferencesProto.Value.newBuilder();
                String s = (String) value;
                valueBuilder.setString(s);
                preference = valueBuilder.build();
            } else if (value instanceof Set) {
                PreferencesProto.Value.Builder valueBuilder = PreferencesProto.Value.newBuilder();
                PreferencesProto.StringSet.Builder setBuilder = PreferencesProto.StringSet.newBuilder();
                Set set = (Set) value;
                setBuilder.addAllStrings(set);
                valueBuilder.setStringSet(setBuilder.build());
                preference = valueBuilder.build();
            } else {
                if (!(value instanceof byte[])) {
                    // An unsupported type such as a List raises an illegal-state error; since
                    // writing happens after the loop, the sink receives nothing in that case.
                    Checks.fail("PreferencesSerializer does not support type: ".concat(value.getClass().getName()));
                    return;
                }
                PreferencesProto.Value.Builder valueBuilder = PreferencesProto.Value.newBuilder();
                byte[] bytes = (byte[]) value;
                ByteString sequence = ByteString.copyFrom(bytes, 0, bytes.length);
                valueBuilder.setBytes(sequence);
                preference = valueBuilder.build();
            }
            // Entries are keyed by the preference name, so two keys with the same name leave only
            // the later value.
            builderForValue
                    .putPreferences(name, preference);
        }

        PreferencesProto.PreferenceMap message = builderForValue.build();
        // The buffer is the message size capped at 4096 bytes: a 100-byte message gets a 100-byte
        // buffer and a 10000-byte one gets 4096.
        int serializedSize = message.getSerializedSize();
        int chunkSize = serializedSize > 4096
                ? 4096
                : serializedSize;
        CodedOutputStream codedDelegate = CodedOutputStream.newInstance(
                output,
                chunkSize
        );
        message.writeTo(codedDelegate);
        // Pushes out bytes still held in the writer's buffer; without it the tail of the message
        // would never reach the sink.
        codedDelegate.flush();
    }

    /**
     * Wraps a successful result as a one-element JSON array and encodes its text as UTF-8; for
     * example a result "ok" becomes the bytes of ["ok"], which decodeEnvelope's length-1 branch
     * unwraps.
     */
    @Override
    public ByteBuffer encodeSuccessEnvelope(
            Object obj
    ) {
        JSONArray array = new JSONArray()
                .put(Objects2.wrap(obj));
        if (array == null) return null;
        Object elem = Objects2.wrap(array);
        if (elem instanceof String) {
            String quoted = JSONObject.quote((String) elem);
            return Utf8TextCodec.encodeString(quoted);
        } else {
            String text = elem.toString();
            return Utf8TextCodec.encodeString(text);
        }
    }

    /**
     * Encodes an error as the three-element array [code, message, details], which is the shape
     * decodeEnvelope turns into a PlatformCallError.
     */
    @Override
    public ByteBuffer encodeErrorEnvelope(
            String errorCode,
            String errorMessage,
            Object errorDetails
    ) {
        JSONArray array = new JSONArray()
                .put(errorCode)
                .put(Objects2.wrap(errorMessage))
                .put(Objects2.wrap(errorDetails));
        if (array == null) return null;
        Object elem = Objects2.wrap(array);
        if (elem instanceof String) {
            String quoted = JSONObject.quote((String) elem);
            return Utf8TextCodec.encodeString(quoted);
        } else {
            String text = elem.toString();
            return Utf8TextCodec.encodeString(text);
        }
    }

    /**
     * Builds a four-element array: the literal "error", the code, a JSON null, and the message,
     * encoded as UTF-8 text like the other envelopes.
     */
    @Override
    public ByteBuffer encodeErrorWithStacktrace(
            String errorCode,
            String errorMessage
    ) {
        JSONArray array = new JSONArray()
                .put("error")
                .put(Objects2.wrap(errorCode))
                .put(JSONObject.NULL)
                .put(Objects2.wrap(errorMessage));
        if (array == null) return null;
        Object elem = Objects2.wrap(array);
        if (elem instanceof String) {
            String quoted = JSONObject.quote((String) elem);
            return Utf8TextCodec.encodeString(quoted);
        } else {
            String text = elem.toString();
            return Utf8TextCodec.encodeString(text);
        }
    }

    /**
     * Serializes a call as {"method": name, "args": wrapped arguments}; a JSONException from put
     * is rethrown as IllegalArgumentException with the cause kept.
     */
    @Override
    public ByteBuffer encodeMethodCall(MethodCall methodCall) {
        try {
            JSONObject requestObj = new JSONObject();
            requestObj.put("method", methodCall.method);
            requestObj.put("args", Objects2.wrap(methodCall.arguments));
            Object request = Objects2.wrap(requestObj);

            if (request instanceof String) {
                String quoted = JSONObject.quote((String) request);
                return Utf8TextCodec.encodeString(quoted);
            } else {
                String text = request.toString();
                return Utf8TextCodec.encodeString(text);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid JSON", e);
        }
    }

    /**
     * Parses a UTF-8 JSON object back into a MethodCall. The text must hold exactly one JSON
     * value, "method" must be a string, and a JSON null for "args" becomes Java null. A null
     * buffer, a non-object value or a non-string method ends in "Invalid method call".
     */
    @Override
    public MethodCall decodeMethodCall(ByteBuffer message) {
        try {
            Object json;
            if (message == null) {
                json = null;
            } else {
                String text = Utf8TextCodec.decodeString(message);
                JSONTokener reader = new JSONTokener(text);
                json = reader.nextValue();
                // Trailing content after the first value is rejected, so "{}{}" fails rather than
                // decoding only its first object.
                if (reader.more())
                    throw new IllegalArgumentException("Invalid JSON");
            }
            if (json instanceof JSONObject) {
                JSONObject object = (JSONObject) json;
                // get throws JSONException when "method" is absent, which surfaces as "Invalid
                // JSON" rather than "Invalid method call".
                Object method = object.get("method");
                Object args = object.opt("args");
                if (args == JSONObject.NULL) {
                    args = null;
                }
                if (method instanceof String) {
                    return new MethodCall(args, (String) method);
                }
            }
            throw new IllegalArgumentException("Invalid method call: " + json);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid JSON", e);
        }
    }

    /**
     * Decodes a reply envelope. A one-element array yields its value, and a three-element array
     * with a string code and a null or string message throws PlatformCallError. Every other shape,
     * including four-element arrays, is rejected as an invalid envelope.
     */
    @Override
    public Object decodeEnvelope(ByteBuffer message) {
        try {
            Object json;
            String text = Utf8TextCodec.decodeString(message);
            JSONTokener reader = new JSONTokener(text);
            json = reader.nextValue();
            if (reader.more())
                throw new IllegalArgumentException("Invalid JSON");
            if (json instanceof JSONArray) {
                JSONArray array = (JSONArray) json;
                if (array.length() == 1) {
                    // For example ["ok"] returns "ok" and [null] returns Java null, because
                    // JSONObject.NULL is mapped to null.
                    Object result = array.opt(0);
                    return result == JSONObject.NULL
                            ? null
                            : result;
                }
                if (array.length() == 3) {
                    Object code = array.get(0);
                    Object errorMessage = array.opt(1);
                    if (errorMessage == JSONObject.NULL) {
                        errorMessage = null;
                    }
                    Object details = array.opt(2);
                    if (details == JSONObject.NULL) {
                        details = null;
                    }
                    // Details may be any JSON value, but a non-string message such as a number
                    // makes the envelope invalid instead of an error.
                    if (code instanceof String && (errorMessage == null || errorMessage instanceof String)) {
                        throw new PlatformCallError((String) code, (String) errorMessage, details);
                    }
                }
            }
            throw new IllegalArgumentException("Invalid envelope: " + json);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid JSON", e);
        }
    }

    /**
     * Builds a dispatcher over the executor the container resolves for a qualifier picked by
     * variant: 7 background, 8 blocking, 9 lightweight, and every other variant the UI-thread
     * executor.
     */
    @Override
    public Object create(
            ComponentContainer container
    ) {
        switch (this.variant) {
            case 7: {
                return ExecutorsKt.from(
                        (Executor) container.get(
                                Qualified.qualified(Background.class, Executor.class))
                );
            }

            case 8: {
                return ExecutorsKt.from(
                        (Executor) container.get(
                                Qualified.qualified(Blocking.class, Executor.class))
                );
            }

            case 9: {
                return ExecutorsKt.from(
                        (Executor) container.get(
                                Qualified.qualified(Lightweight.class, Executor.class))
                );
            }

            default: {
                return ExecutorsKt.from(
                        (Executor) container.get(
                                Qualified.qualified(UiThread.class, Executor.class))
                );
            }
        }
    }

    /**
     * A bundle holding the "google.messenger" key becomes a completed task with a null result; any
     * other bundle, including null, is passed through as the completed result.
     */
    @Override
    public Task then(Object value) {
        Bundle bundle = (Bundle) value;
        return bundle != null && bundle.containsKey("google.messenger") ? Tasks.forResult(null) : Tasks.forResult(bundle);
    }

    @Override
    public Object then(Task task) throws IOException {
        // Variant 24 turns a failed task into IOException("SERVICE_NOT_AVAILABLE") with the task's
        // exception as cause; the detail is logged only when debug
        // logging is enabled for "Rpc".
        switch (this.variant) {
            case 24:
                if (task.isSuccessful()) {
                    return (Bundle) task.getResult();
                } else {
                    if (Log.isLoggable("Rpc", Log.DEBUG)) {
                        Log.d("Rpc", "Error making request: " + task.getException());
                    }
                    throw new IOException("SERVICE_NOT_AVAILABLE", task.getException());
                }
            default: {
                // Other variants expect a non-null Bundle result and return null when it has no
                // "notification_data" intent.
                Intent data = (Intent) ((Bundle) task.getResult()).getParcelable("notification_data");
                return data != null ? new CloudMessage(data) : null;
            }
        }
    }

    /**
     * Takes the static lock when it is free, or returns true again when the same tag and id
     * already hold it. For example, while ("worker", "7") holds it, acquire("worker", "7")
     * succeeds and acquire("ui", "1") returns false. Exclusion comes from this instance's monitor,
     * so competing callers must go through the same instance; tag must be non-null when granted.
     */
    public boolean acquire(String tag, String id) {
        synchronized (this) {
            if (activeTag == null || Objects2.equal(activeTag, tag) && Objects2.equal(activeId, id)) {
                activeTag = tag;
                activeId = id;
                if (tag.equals("ui")) {
                    busy = false;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the metadata decoder for one of five MIME types. A null or
     * unsupported type raises an illegal-argument error naming it.
     */
    public MetadataDecoder createDecoder(Format format) {
        String mimeType = format.sampleMimeType;
        if (mimeType != null) {
            switch (mimeType) {
                case "application/vnd.dvb.ait":
                    return new AppInfoTableDecoder();

                case "application/x-icy":
                    return new IcyDecoder();

                case "application/id3":
                    return new Id3Decoder(null);

                case "application/x-emsg":
                    return new EventMessageDecoder();

                case "application/x-scte35":
                    return new SpliceInfoDecoder();

                default:
                    break;
            }
        }
        Checks.requireFailed(StringConcat.of("Attempted to create decoder for unsupported MIME type: ", mimeType));
        return null;
    }

    /**
     * Decrypts a version-1 push payload for a user. The "e" attribute is Base64 of a 12-byte IV
     * followed by AES-GCM ciphertext and tag under the user's master key, and it must decrypt to
     * UTF-8 JSON. A missing or wrong version, a missing "e" or out-of-range lengths raise errors
     * before any key is touched.
     */
    public JSONObject decryptPayload(
            Context context,
            long user,
            Map<String, String> attributes
    ) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        if (Objects2.equal(attributes.get("v"), "1")) {
            Object encodedValue = attributes.get("e");
            if (encodedValue == null) {
                Checks.fail("Required value was null.");
                return null;
            } else {
                String encoded = (String) encodedValue;
                int encodedLength = encoded.length();
                // 40 Base64 characters decode to at least 28 bytes, the 12-byte IV plus the
                // 16-byte tag; at most 65536 characters decode to at most 49152 bytes, so the byte
                // bound below admits every string this check lets through.
                if (40 <= encodedLength && encodedLength < 65537) {
                    // Base64.DEFAULT accepts padded text with line breaks.
                    byte[] blob = Base64.decode(encoded, Base64.DEFAULT);
                    int length = blob.length;
                    if (28 <= length && length < 49153) {
                        // create is false, so a user without a stored wrapped key gets
                        // IOException("Push key unavailable") instead of a new key.
                        byte[] masterKey = this.getOrCreateKey(context, user, false);

                        byte[] plaintext;
                        try {
                            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                            // 12-byte IV followed by ciphertext and tag
                            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(masterKey, "AES"), new GCMParameterSpec(128, blob, 0, 12));
                            // Everything after the IV is ciphertext plus tag; a wrong key or
                            // altered data fails GCM authentication with a BadPaddingException
                            // subclass.
                            plaintext = cipher.doFinal(blob, 12, blob.length - 12);
                        } finally {
                            // The master key copy is zeroed even when decryption throws.
                            Arrays.fill(masterKey, 0, masterKey.length, (byte) 0);
                        }

                        JSONObject payload;
                        try {
                            payload = new JSONObject(new String(Objects.requireNonNull(plaintext), StandardCharsets.UTF_8));
                        } finally {
                            // The plaintext bytes are zeroed once the JSON has been parsed,
                            // whether or not parsing succeeded.
                            Arrays.fill(plaintext, 0, plaintext.length, (byte) 0);
                        }

                        return payload;
                    } else {
                        Checks.requireFailed("Failed requirement.");
                        return null;
                    }
                } else {
                    Checks.requireFailed("Failed requirement.");
                    return null;
                }
            }
        } else {
            Checks.requireFailed("Failed requirement.");
            return null;
        }
    }

    /**
     * Returns a user's 32-byte master key. It is stored in the "normetix_push" preferences under
     * "key:" plus the user id as Base64 of IV plus AES-GCM ciphertext, wrapped by the keystore key
     * "normetix_push_v1". An existing entry is always unwrapped and returned, even when create is
     * true. Only when none exists and create is true is a fresh key generated and saved. The
     * method is synchronized so two callers on one instance cannot both generate and store a key.
     */
    public synchronized byte[] getOrCreateKey(
            Context context,
            long user,
            boolean create
    ) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (user <= 0L) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        SharedPreferences prefs = context.getSharedPreferences("normetix_push", Context.MODE_PRIVATE);
        String pushKey = "key:" + user;
        SecretKey key = null;
        String encodedWrapped = prefs.getString(pushKey, null);
        if (encodedWrapped == null && !create) {
            throw new IOException("Push key unavailable");
        }
        String alias = "normetix_push_v1";

        KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
        // A keystore must be loaded before use; the Android Keystore takes no stream, hence null.
        ks.load(null);
        // A missing wrapping key is only repaired when creating and when no "key:" entry exists
        // for any user, so stale entries for other users also block regeneration.
        if (!ks.containsAlias(alias)) {
            if (!create) {
                throw new IllegalStateException("Check failed.");
            }

            // Keys wrapped by a lost keystore key can no longer be read
            Set<String> keys = prefs.getAll().keySet();
            for (String name : keys) {
                if (name.startsWith("key:")) {
                    throw new IllegalStateException("Check failed.");
                }
            }

            KeyGenerator generator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
            // A 256-bit AES key limited to GCM without padding.
            generator.init((new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)).setBlockModes("GCM").setEncryptionPaddings("NoPadding").setKeySize(256).build());
            key = generator.generateKey();
        } else {
            Key stored = ks.getKey(alias, null);
            if (stored instanceof SecretKey) {
                key = (SecretKey) stored;
            }
            if (key == null) {
                throw new IllegalStateException("Required value was null.");
            }
        }

        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        if (encodedWrapped != null) {
            // NO_WRAP, the same flag used when the entry is written below.
            byte[] blob = Base64.decode(encodedWrapped, Base64.NO_WRAP);
            // 12-byte IV, 32-byte wrapped key, 16-byte tag
            if (blob.length != 60) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, blob, 0, 12));
            byte[] masterKey = cipher.doFinal(blob, 12, blob.length - 12);
            if (masterKey.length != 32) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            return masterKey;
        }

        byte[] masterKey2 = new byte[32];
        (new SecureRandom()).nextBytes(masterKey2);
        // No IV is passed, so the cipher chooses one, and getIV reads it
        // after init.
        cipher.init(Cipher.ENCRYPT_MODE, key);
        SharedPreferences.Editor editor = prefs.edit();
        byte[] iv = cipher.getIV();
        byte[] wrapped = cipher.doFinal(masterKey2);
        // The entry is IV followed by ciphertext: 12 + 32 + 16 = 60 bytes, which is 80 Base64
        // characters. commit writes synchronously, and a failed write throws so a key that was not
        // saved is never returned.
        if (!editor.putString(pushKey, Base64.encodeToString(ArrayHelpers.concat(iv, wrapped), Base64.NO_WRAP)).commit()) {
            throw new IllegalStateException("Check failed.");
        }
        return masterKey2;
    }

    /**
     * Frees the lock only when both tag and id match the holder, so a non-holder's call is a
     * no-op; releasing with tag "worker" also clears busy.
     */
    public synchronized void release(String tag, String id) {
        if (!Objects2.equal(activeTag, tag)) return;
        if (!Objects2.equal(activeId, id)) return;
        activeTag = null;
        activeId = null;
        if (tag.equals("worker")) {
            busy = false;
        }
    }

    /**
     * Accepts the same five MIME types createDecoder handles, so both lists must change together.
     */
    public boolean supportsFormat(Format format) {
        String mimeType = format.sampleMimeType;
        return "application/id3".equals(mimeType)
                || "application/x-emsg".equals(mimeType)
                || "application/x-scte35".equals(mimeType)
                || "application/x-icy".equals(mimeType)
                || "application/vnd.dvb.ait".equals(mimeType);
    }

    @Override
    public String toString() {
        // Variant 15 reports the fixed name "NoDeclaredBrand"; every other variant uses Object's
        // default text.
        return this.variant != 15 ? super.toString() : "NoDeclaredBrand";
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased and never checked, so any Throwable is thrown as is; the
        // RuntimeException return type lets callers write throw sneakyThrow(t) to end a path.
        throw (T) thrown;
    }
}
