/*
 * Routes the activity's callbacks to feature controllers held in public fields. Activity results,
 * permission results and new intents are matched by request code or intent content to whichever
 * controller has a pending result, and that slot is cleared so each request is answered once. The
 * lifecycle hooks keep the chat notifier's in-app flag in step with visibility and stop camera and
 * recording when the activity leaves the screen. The back key is diverted while the app lock is
 * engaged. Every field may be null, and each branch checks its controller before use.
 */
package top.normetix.client;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.google.zxing.integration.android.IntentIntegrator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import io.flutter.embedding.engine.FlutterEngine;

import top.normetix.migration.TransferBridge;
import unnamed.AppLock;
import unnamed.AppUpdater;
import unnamed.ArrayHelpers;
import unnamed.ArrayIterator;
import unnamed.BaseActivity;
import unnamed.BinaryMessenger;
import unnamed.BooleanCallback;
import unnamed.CallManager;
import unnamed.CallSettingsController;
import unnamed.ChannelWrapper;
import unnamed.ChatNotifier;
import unnamed.ChatSessionReloadTask;
import unnamed.ChatSoundPlayer;
import unnamed.EmptyList;
import unnamed.EncryptedStorage;
import unnamed.ErrorWrapper;
import unnamed.FrameHandler;
import unnamed.KeyValuePair;
import unnamed.LinkHandler;
import unnamed.ListBuilder;
import unnamed.MapBuilder;
import unnamed.MapTileController;
import unnamed.MediaLibrary;
import unnamed.MediaSourceHandler;
import unnamed.MethodResult;
import unnamed.NotificationBridge;
import unnamed.NumberParser;
import unnamed.Objects2;
import unnamed.PlaybackBridge;
import unnamed.PreferencesHolder;
import unnamed.PushHolder;
import unnamed.QrBridge;
import unnamed.RecordingController;
import unnamed.ResultList;
import unnamed.ScanResult;
import unnamed.SecureStoreHandler;
import unnamed.SignInController;
import unnamed.SoundNotificationManager;
import unnamed.TaggedHandler;
import unnamed.TaskRunnable3;
import unnamed.TransferOwner;
import unnamed.UriCopyTask;
import unnamed.ValueTriple;

public final class MainActivity extends BaseActivity {
    public static volatile boolean sessionActive;
    /**
     * Controllers are public and may be null; a result meant for a null controller falls through
     * to the next branch or to the superclass.
     */
    public LinkHandler linkHandler;
    public CallSettingsController callSettings;
    public PushHolder push;
    public TransferOwner transferOwner;
    public AppUpdater updater;
    public PlaybackBridge playback;
    public MediaSourceHandler mediaSourcePicker;
    public MediaLibrary galleryHandler;
    public SecureStoreHandler secureStore;
    public RecordingController voiceRecorder;
    public ValueTriple appLockTarget;
    public NotificationBridge notificationHandler;
    public PreferencesHolder preferences;
    public CallManager callHandler;
    public MapTileController locationController;
    public SignInController signIn;
    /**
     * Holds the pending result for scans, answered in onActivityResult under request code 49374.
     */
    public QrBridge scanner;
    public ChatSoundPlayer chatSound;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The scan check runs first and returns once it built a result, so no code handled below
        // can be reached with the scan code while scanner is set.
        QrBridge scanner = this.scanner;
        if (scanner != null) {
            ScanResult result;
            if (requestCode == IntentIntegrator.REQUEST_CODE) {
                if (resultCode == Activity.RESULT_OK) {
                    String contents = data.getStringExtra("SCAN_RESULT");
                    String format = data.getStringExtra("SCAN_RESULT_FORMAT");
                    byte[] rawBytes = data.getByteArrayExtra("SCAN_RESULT_BYTES");
                    // Integer.MIN_VALUE marks an absent orientation extra and turns it into null
                    // instead of an angle.
                    int orientationExtra = data.getIntExtra("SCAN_RESULT_ORIENTATION", Integer.MIN_VALUE);
                    Integer orientation = orientationExtra == Integer.MIN_VALUE ? null : Integer.valueOf(orientationExtra);
                    String errorCorrectionLevel = data.getStringExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL");
                    String imagePath = data.getStringExtra("SCAN_RESULT_IMAGE_PATH");
                    result = new ScanResult(contents, format, rawBytes, orientation, errorCorrectionLevel, imagePath,
                            data, 3);
                } else {
                    // A cancelled or failed scan still builds a result with null contents, so the
                    // caller gets success(null) rather than an error.
                    result = new ScanResult(null, null, null, null, null, null, data, 3);
                }
            } else {
                result = null;
            }
            if (result != null) {
                // Only the decoded text reaches the caller; format, bytes and image path are
                // dropped, and the slot is cleared even if it was already empty.
                MethodResult pending = (MethodResult) scanner.pendingScan;
                if (pending != null) {
                    pending.success(result.contents);
                }
                scanner.pendingScan = null;
                return;
            }
        }
        CallSettingsController callSettings = this.callSettings;
        // When the code matches but no ringtone pick is pending, the method ends without passing the
        // result to the superclass.
        if (callSettings != null && requestCode == 22899) {
            MethodResult result = callSettings.pickRingtoneResult;
            if (result != null) {
                // Clearing the slot before dispatch makes a repeated delivery find nothing
                // pending.
                callSettings.pickRingtoneResult = null;
                Uri uri = data != null ? data.getData() : null;
                // Only a content URI from a successful pick is handed to the executor; a cancel or
                // any other scheme completes with null.
                if ((resultCode == Activity.RESULT_OK) && uri != null && Objects2.equal(uri.getScheme(), "content")) {
                    callSettings.executor.execute(new TaskRunnable3(callSettings, uri, result, 4));
                    return;
                }
                result.success(null);
                return;
            }
        } else if (notificationHandler != null && notificationHandler.pendingSound != null && (requestCode == 22885 || requestCode == 22884)) {
            MethodResult success = notificationHandler.pendingSound;
            if (success != null) {
                notificationHandler.pendingSound = null;
                // Any failure, including the null and scheme checks that throw below, is reported
                // as one notification_sound_failed error.
                try {
                    // A cancelled picker still succeeds with null and leaves the stored sound
                    // unchanged.
                    if (resultCode == Activity.RESULT_OK) {
                        SoundNotificationManager soundManager = new SoundNotificationManager(notificationHandler.context);
                        if (requestCode == 22885) {
                            Uri uri = data != null ? data.getData() : null;
                            if (uri == null) {
                                throw new IllegalStateException("Required value was null.");
                            }
                            if (!Objects2.equal(uri.getScheme(), "content")) {
                                throw new IllegalArgumentException("Failed requirement.");
                            }
                            soundManager.setCustomSound(uri);
                        } else {
                            // A missing ringtone URI is not an error: nothing is stored and the
                            // call still succeeds.
                            Uri uri = data != null ? (Uri) data.getParcelableExtra("android.intent.extra.ringtone.PICKED_URI") : null;
                            if (uri != null) {
                                soundManager.setPhoneSound(uri);
                            }
                        }
                    }
                    success.success(null);
                } catch (Exception e) {
                    success.error("notification_sound_failed", "The sound could not be selected.", null);
                }
            }
        } else if (mediaSourcePicker != null && requestCode == 22881) {
            MethodResult result = mediaSourcePicker.pendingPick;
            if (result != null) {
                mediaSourcePicker.pendingPick = null;
                Uri uri = data != null ? data.getData() : null;
                if ((resultCode == Activity.RESULT_OK) && uri != null && Objects2.equal(uri.getScheme(), "content")) {
                    try {
                        // If the executor refuses the task, the caller gets media_source_busy
                        // instead of a result.
                        mediaSourcePicker.executor.execute(new TaskRunnable3(mediaSourcePicker, uri, result, 21));
                    } catch (RejectedExecutionException e) {
                        result.error("media_source_busy", "Storage is busy. Try again.", null);
                    }
                } else {
                    result.success(null);
                }
            }
        } else {
            MediaLibrary galleryHandler = this.galleryHandler;
            if (galleryHandler != null) {
                if (requestCode == 22884) {
                    // The pending capture pairs the caller's callback with the file the camera was
                    // asked to write into.
                    KeyValuePair pending = galleryHandler.pendingCameraCapture;
                    if (pending == null) {
                        return;
                    }
                    MethodResult result = (MethodResult) pending.first;
                    File photo = (File) pending.second;
                    galleryHandler.pendingCameraCapture = null;
                    // A zero-length file counts as no photo even with RESULT_OK, so the file is
                    // deleted and the caller gets null.
                    if (resultCode == Activity.RESULT_OK && photo.length() > 0L) {
                        KeyValuePair[] entries = new KeyValuePair[4];
                        // The returned map gives a file URI with a fixed name and JPEG type; size
                        // is read from the file again.
                        entries[0] = new KeyValuePair("uri", Uri.fromFile(photo).toString());
                        entries[1] = new KeyValuePair("name", "photo.jpg");
                        entries[2] = new KeyValuePair("mime", "image/jpeg");
                        Long size = photo.length();
                        entries[3] = new KeyValuePair("size", size);
                        result.success(MapBuilder.mapOf(entries));
                        return;
                    }
                    photo.delete();
                    result.success(null);
                    return;
                }
                if (requestCode == 22885) {
                    MethodResult result = galleryHandler.pickCall;
                    if (result == null) {
                        return;
                    }
                    galleryHandler.pickCall = null;
                    // Multi-select results arrive in ClipData; a single pick may arrive only
                    // through getData, which is read just when ClipData yielded nothing.
                    ResultList uris = new ResultList(10);
                    if (data != null) {
                        ClipData clip = data.getClipData();
                        if (clip != null) {
                            int count = clip.getItemCount();
                            for (int index = 0; index < count; index++) {
                                uris.add(clip.getItemAt(index).getUri());
                            }
                        }
                    }
                    if (uris.isEmpty() && data != null) {
                        Uri only = data.getData();
                        if (only != null) {
                            uris.add(only);
                        }
                    }
                    // Non-content URIs are dropped before the cap, so the cap counts only usable
                    // items: 150 content URIs plus 3 file URIs give 100 copies.
                    ResultList picked = ListBuilder.build(uris);
                    ArrayList contentUris = new ArrayList<>();
                    ArrayIterator iterator = (ArrayIterator) picked.listIterator(0);
                    while (iterator.hasNext()) {
                        Object element = iterator.next();
                        if (Objects2.equal(((Uri) element).getScheme(), "content")) {
                            contentUris.add(element);
                        }
                    }
                    // At most 100 items are copied.
                    List selected = kotlin.collections.CollectionsKt.take(contentUris, 100);
                    // A cancel, or a pick with no content URIs, succeeds with an empty list rather
                    // than null, unlike the camera branch.
                    if (resultCode == Activity.RESULT_OK && !selected.isEmpty()) {
                        UriCopyTask task = new UriCopyTask(selected, galleryHandler);
                        try {
                            galleryHandler.executor.execute(new TaskRunnable3(task, galleryHandler, result, 9));
                            return;
                        } catch (RejectedExecutionException e) {
                            // A refused copy task ends the request with device_library_busy.
                            result.error("device_library_busy", "Storage is busy. Try again.", null);
                            return;
                        }
                    }
                    result.success(EmptyList.INSTANCE);
                    return;
                }
            }
            // Only codes no controller here claims reach the superclass; a matched code with
            // nothing pending has already returned.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onBackPressed() {
        // While the app lock is engaged the task is moved to the background, so the activity stays
        // alive instead of being finished.
        if (AppLock.locked) {
            moveTaskToBack(true);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see this intent rather than the launching one.
        setIntent(intent);
        NotificationBridge notificationHandler = this.notificationHandler;
        if (notificationHandler != null) {
            Object loaded;
            // Session loading failures are caught and wrapped, so a missing or unreadable session
            // skips chat opening instead of crashing.
            try {
                Context context = notificationHandler.context;
                EncryptedStorage store = new EncryptedStorage(context);
                context.getSharedPreferences("normetix_session", Context.MODE_PRIVATE);
                loaded = store.loadSession();
            } catch (Throwable e) {
                loaded = new ErrorWrapper(e);
            }
            // An ErrorWrapper becomes null, which ends the chain below.
            Map map = (Map) (loaded instanceof ErrorWrapper ? null : loaded);
            if (map != null) {
                // Ids pass through String.valueOf, so a missing key becomes the text null and
                // fails parsing; user, device and chat must all parse for the open call to be
                // sent.
                Long userId = NumberParser.parseLongOrNull(String.valueOf(map.get("userId")));
                if (userId != null) {
                    long user = userId;
                    Long deviceId = NumberParser.parseLongOrNull(String.valueOf(map.get("deviceId")));
                    if (deviceId != null) {
                        long device = deviceId;
                        // The chat id is taken from the intent together with the session's user
                        // and device; null means nothing is opened.
                        Long openChatId = ChatNotifier.parseChatIdFromIntent(intent, user, device);
                        if (openChatId != null) {
                            long chat = openChatId;
                            KeyValuePair[] entries = new KeyValuePair[3];
                            entries[0] = new KeyValuePair("user", String.valueOf(user));
                            entries[1] = new KeyValuePair("device", String.valueOf(device));
                            entries[2] = new KeyValuePair("chat", String.valueOf(chat));
                            // Ids travel as strings, and no callback is given for the channel's
                            // reply.
                            notificationHandler.channel.sendMessage("open", MapBuilder.mapOf(entries), null);
                        }
                    }
                }
            }
        }
        if (callHandler != null) {
            // Call actions need both a callKey extra and one of the two actions; other actions
            // carrying a key are ignored.
            String key = intent.getStringExtra("callKey");
            if (key != null) {
                String action = intent.getAction();
                if (action != null) {
                    // The hash switch only narrows the choice; equals confirms the action, so
                    // another string with the same hash does nothing.
                    switch (action.hashCode()) {
                        case -1664705533:
                            if (action.equals("top.normetix.migration.CALL_SHOW"))
                                callHandler.sendAction("show", key);
                            break;
                        case 1731121988:
                            if (action.equals("top.normetix.migration.CALL_ANSWER"))
                                callHandler.sendAction("answer", key);
                            break;
                    }
                }
            }
        }
        if (linkHandler != null) {
            String url = LinkHandler.extractLink(intent);
            if (url != null)
                linkHandler.channel.sendMessage("link", url, null);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        MapTileController locationController = this.locationController;
        // 22898 is also the call handler's camera request code: a result for the camera goes on to
        // the call handler's 22898 branch, any other 22898 result is the location prompt's.
        if (locationController != null && requestCode == 22898 && !Arrays.asList(permissions).contains("android.permission.CAMERA")) {
            MethodResult result = (MethodResult) locationController.pendingPermissionResult;
            if (result != null) {
                // Succeeds with true when at least one permission was granted.
                boolean granted = false;
                for (int grantResult : grantResults) {
                    // An empty results array, as from an interrupted request, leaves granted false.
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        granted = true;
                        break;
                    }
                }
                result.success(granted);
            }
            locationController.pendingPermissionResult = null;
            return;
        }
        CallManager callHandler = this.callHandler;
        if (callHandler != null) {
            if (requestCode == 22898) {
                BooleanCallback pending = callHandler.pendingCameraPermission;
                // The slot is cleared before the callback runs, so a new request started inside
                // the callback keeps its slot.
                callHandler.pendingCameraPermission = null;
                if (pending != null) {
                    // Only the first grant result decides; an empty array counts as denied.
                    Integer first = ArrayHelpers.firstOrNull(grantResults);
                    pending.onResult(first != null && first.intValue() == PackageManager.PERMISSION_GRANTED);
                }
                return;
            }
            if (requestCode == 22897) {
                BooleanCallback pending = callHandler.pendingMicPermission;
                callHandler.pendingMicPermission = null;
                if (pending != null) {
                    Integer first = ArrayHelpers.firstOrNull(grantResults);
                    pending.onResult(first != null && first.intValue() == PackageManager.PERMISSION_GRANTED);
                }
                return;
            }
        }
        NotificationBridge notificationHandler = this.notificationHandler;
        // Checked before the gallery branch, so the gallery's 22883 request is reached only when
        // no notification permission request is pending.
        if (notificationHandler != null && notificationHandler.pendingPermission != null && requestCode == 22883) {
            MethodResult pending = notificationHandler.pendingPermission;
            if (pending != null) {
                Integer first = ArrayHelpers.firstOrNull(grantResults);
                pending.success(first != null && first.intValue() == PackageManager.PERMISSION_GRANTED);
            }
            notificationHandler.pendingPermission = null;
            return;
        }
        RecordingController voiceRecorder = this.voiceRecorder;
        // The voice recorder owns 22882 while it asks for the microphone; otherwise 22882 and 22883
        // go to the gallery and unmatched codes go to the superclass.
        if (voiceRecorder == null || requestCode != 22882 || !voiceRecorder.requestingPermission) {
            MediaLibrary galleryHandler = this.galleryHandler;
            if (galleryHandler != null) {
                if (requestCode == 22882) {
                    KeyValuePair request = galleryHandler.pendingAccessRequest;
                    if (request == null) {
                        return;
                    }
                    MethodResult result = (MethodResult) request.first;
                    // The stored flag is handed to accessState, which computes the reply; the
                    // grant array itself is not read here.
                    boolean requestFlag = (Boolean) request.second;
                    galleryHandler.pendingAccessRequest = null;
                    result.success(galleryHandler.accessState(requestFlag));
                    return;
                }
                if (requestCode == 22883) {
                    MethodResult result = galleryHandler.pendingMediaPermission;
                    if (result == null) {
                        return;
                    }
                    galleryHandler.pendingMediaPermission = null;
                    Integer first = ArrayHelpers.firstOrNull(grantResults);
                    if (first == null || first.intValue() != PackageManager.PERMISSION_GRANTED) {
                        // A denial is reported as a success carrying denied=true, not as an error.
                        Map map = Collections.singletonMap("denied", Boolean.TRUE);
                        result.success(map);
                        return;
                    }
                    galleryHandler.openCamera(result);
                    return;
                }
            }
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // requestingPermission is reset before the outcome is known, whichever way it goes.
        voiceRecorder.requestingPermission = false;
        if (voiceRecorder.pendingResult != null) {
            Integer first = ArrayHelpers.firstOrNull(grantResults);
            // Recording starts only if the first result is granted and the activity is not
            // finishing; otherwise the request ends with a voice_permission error, even when
            // finishing was the cause.
            if (first == null || first.intValue() != PackageManager.PERMISSION_GRANTED || voiceRecorder.activity.isFinishing()) {
                MethodResult pending = (MethodResult) voiceRecorder.pendingResult;
                if (pending != null) {
                    pending.error("voice_permission", "Microphone permission was denied.", null);
                }
                voiceRecorder.pendingResult = null;
                return;
            }
            voiceRecorder.startRecording();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Marks the app as in the foreground for chat notifications; onStop resets it.
        ChatNotifier.inAppActive = true;
        Context context = getApplicationContext();
        // Resume work runs on a new thread with the application context, off the main thread; each
        // resume starts another thread.
        new Thread(new ChatSessionReloadTask(context, 1)).start();
    }

    @Override
    public final void onStop() {
        ChatNotifier.inAppActive = false;
        // Leaving the screen releases the camera and stops any recording before the superclass
        // stops.
        if (callHandler != null)
            callHandler.onCameraLost();
        if (voiceRecorder != null) {
            voiceRecorder.stop();
        }
        super.onStop();
    }

    /**
     * Creates every controller on the engine's messenger; each registers the handler of its own
     * channel. The transfer channel answers for the UI until a worker takes it over.
     */
    @Override
    public final void configureFlutterEngine(FlutterEngine flutterEngine) {
        BinaryMessenger messenger = flutterEngine.getDartExecutor();
        Context context = getApplicationContext();
        appLockTarget = new ValueTriple(this, null, null);
        ChannelWrapper appLock = new ChannelWrapper(messenger, "top.normetix/app_lock");
        appLock.setMessageHandler(new FrameHandler(0, appLockTarget));
        AppLock.lockListener = () -> appLock.sendMessage("changed", AppLock.getLockStatus(this), null);
        notificationHandler = new NotificationBridge(this, messenger);
        push = new PushHolder(context, messenger);
        secureStore = new SecureStoreHandler(context, messenger);
        callHandler = new CallManager(context, messenger, this, flutterEngine.getRenderer());
        callSettings = new CallSettingsController(this, messenger);
        playback = new PlaybackBridge(this, messenger);
        mediaSourcePicker = new MediaSourceHandler(context, messenger, this);
        galleryHandler = new MediaLibrary(context, messenger, this);
        voiceRecorder = new RecordingController(context, messenger, this);
        locationController = new MapTileController(this, messenger);
        scanner = new QrBridge(this, messenger);
        preferences = new PreferencesHolder(context, messenger);
        linkHandler = new LinkHandler(this, messenger);
        chatSound = new ChatSoundPlayer(context, messenger);
        signIn = new SignInController(this, messenger);
        updater = new AppUpdater(this, messenger);
        transferOwner = new TransferOwner("ui", null, "ui", context);
        TransferBridge.channel = new ChannelWrapper(messenger, "top.normetix/transfers");
        TransferBridge.idleHandler = new TaggedHandler(20, transferOwner);
        TransferBridge.channel.setMessageHandler(TransferBridge.idleHandler);
    }

    @Override
    public final void cleanUpFlutterEngine(FlutterEngine flutterEngine) {
        AppLock.lockListener = null;
        callHandler.dispose();
        mediaSourcePicker.shutdown();
        AppUpdater.instances.remove(updater);
    }
}
