/*
 * Backs a call settings method channel: it reads and reports ring, vibration, ringtone and
 * full-screen-intent settings, lists device ringtones, locates a custom ringtone file in app
 * storage and stops a playing ringtone. The constructor registers a FrameHandler bound to this
 * controller as the channel's message handler. It also creates a private preferences file, a
 * single background executor and a main-thread handler. The ringtone field and stopRingtoneTask
 * are shared state: stopRingtone cancels the pending task and clears the reference.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import top.normetix.client.MainActivity;

public final class CallSettingsController {
    public static final Uri SILENT_URI;
    /**
     * Allowed vibration values; getSettings replaces any stored value outside this set with
     * DEFAULT.
     */
    public static final Set VIBRATION_MODES;
    public MethodResult pickRingtoneResult;
    /**
     * Ringtone currently playing, if any; stopRingtone stops it and resets this to null.
     */
    public Ringtone ringtone;
    public final MainActivity activity;
    public final Context context;
    public final ChannelWrapper channel;
    public final SharedPreferences preferences;
    public final ExecutorService executor;
    public final Handler mainHandler;
    public final StopRingtoneTask stopRingtoneTask;

    static {
        SILENT_URI = Uri.parse("normetix://silent");
        VIBRATION_MODES = Sets.setOf(new String[]{"DEFAULT", "SHORT", "LONG", "SILENT_ONLY", "OFF"});
    }

    public CallSettingsController(MainActivity activity, BinaryMessenger binaryMessenger) {
        // The getClass calls act as null checks: a null messenger or application context throws
        // NullPointerException here.
        binaryMessenger.getClass();
        this.activity = activity;
        Context applicationContext = activity.getApplicationContext();
        applicationContext.getClass();
        this.context = applicationContext;
        this.channel = new ChannelWrapper(binaryMessenger, "top.normetix/call_settings");
        this.preferences = this.context.getSharedPreferences("normetix_calls", Context.MODE_PRIVATE);
        // A single-thread executor runs submitted work one task at a time, in submission order.
        this.executor = Executors.newSingleThreadExecutor();
        this.mainHandler = new Handler(Looper.getMainLooper());
        // This one task instance is what stopRingtone removes from mainHandler, so a delayed stop
        // has to be posted through this field to be cancellable.
        this.stopRingtoneTask = new StopRingtoneTask(5, this);
        this.channel.setMessageHandler(new FrameHandler(3, this));
    }

    /**
     * The ringtones directory is created on demand and the mkdirs result is ignored, so the
     * returned path may not exist yet; getSettings checks isFile before using it.
     */
    public final File getCustomRingtoneFile() {
        File directory = new File(this.context.getFilesDir(), "ringtones");
        directory.mkdirs();
        return new File(directory, "custom");
    }

    public final void openFullScreenIntentSettings() {
        Activity activity = this.activity;
        Context context = this.context;
        Intent intent;
        // On API 34 and later the per-app full-screen intent permission screen is opened; older
        // versions get the app's notification settings instead.
        if (Build.VERSION.SDK_INT >= 34) {
            intent = new Intent("android.settings.MANAGE_APP_USE_FULL_SCREEN_INTENT",
                    Uri.parse("package:" + context.getPackageName()));
        } else {
            intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS")
                    .putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
        }
        // Any failure to start the activity, such as no activity handling the action, is captured
        // as an ErrorWrapper rather than thrown.
        Object result;
        try {
            activity.startActivity(intent);
            result = Unit.INSTANCE;
        } catch (Throwable e) {
            result = new ErrorWrapper(e);
        }
        // Fall back to the app details screen when the specific settings screen cannot be opened
        if (result instanceof ErrorWrapper) {
            // A failure of the fallback is swallowed too, so startActivity errors never leave this
            // method.
            try {
                activity.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                        Uri.parse("package:" + context.getPackageName())));
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Builds title/URI pairs from the system ringtone cursor, skips rows without a title, keeps
     * one entry per title, then sorts with FileAgeComparator.
     */
    public final List getRingtones() {
        RingtoneManager ringtoneManager = new RingtoneManager(this.context);
        ringtoneManager.setType(RingtoneManager.TYPE_RINGTONE);
        Cursor cursor = ringtoneManager.getCursor();
        ResultList ringtones = new ResultList(10);
        while (cursor.moveToNext()) {
            String title = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
            if (title == null) {
                continue;
            }
            // The URI is taken at the cursor's current position, so it matches the row the title
            // came from.
            Uri uri = ringtoneManager.getRingtoneUri(cursor.getPosition());
            ringtones.add(new KeyValuePair(title, uri));
        }
        ResultList built = ListBuilder.build(ringtones);
        // Keep only the first ringtone for each title
        HashSet titles = new HashSet();
        ArrayList unique = new ArrayList();
        ListIterator listIterator = built.listIterator(0);
        while (listIterator.hasNext()) {
            Object item = listIterator.next();
            // HashSet.add returns false for a title already seen, so of two entries titled "Chime"
            // only the one the cursor returned first is kept.
            if (titles.add((String) ((KeyValuePair) item).first)) {
                unique.add(item);
            }
        }
        return CollectionsKt.sortedWith(unique, new FileAgeComparator(1));
    }

    /**
     * Returns seven entries in a fixed order; missing preferences fall back to ring true,
     * vibration DEFAULT, ringtone null and title "".
     */
    public final Map getSettings() {
        SharedPreferences prefs = this.preferences;
        KeyValuePair ring = new KeyValuePair("ring", Boolean.valueOf(prefs.getBoolean("ring", true)));
        String vibrationMode = prefs.getString("vibration", null);
        // A stored value such as "MEDIUM" that is not in VIBRATION_MODES is treated like a missing
        // one and becomes DEFAULT.
        if (vibrationMode != null) {
            if (!VIBRATION_MODES.contains(vibrationMode)) {
                vibrationMode = null;
            }
            if (vibrationMode == null) {
                vibrationMode = "DEFAULT";
            }
        } else {
            vibrationMode = "DEFAULT";
        }
        KeyValuePair vibration = new KeyValuePair("vibration", vibrationMode);
        KeyValuePair ringtone = new KeyValuePair("ringtone", prefs.getString("ringtone", null));
        String ringtoneTitle = prefs.getString("ringtone_title", null);
        if (ringtoneTitle == null) {
            ringtoneTitle = "";
        }
        KeyValuePair title = new KeyValuePair("ringtoneTitle", ringtoneTitle);
        // custom is a file URI only when the custom ringtone exists as a regular file, otherwise
        // null.
        String customUri = getCustomRingtoneFile().isFile() ? Uri.fromFile(getCustomRingtoneFile()).toString() : null;
        KeyValuePair custom = new KeyValuePair("custom", customUri);
        // Uses the same API 34 threshold as the branch in openFullScreenIntentSettings.
        boolean fullScreenSupported = Build.VERSION.SDK_INT >= 34;
        KeyValuePair[] pairs = new KeyValuePair[7];
        pairs[0] = ring;
        pairs[1] = vibration;
        pairs[2] = ringtone;
        pairs[3] = title;
        pairs[4] = custom;
        pairs[5] = new KeyValuePair("fullScreenSupported", Boolean.valueOf(fullScreenSupported));
        Boolean fullScreenAllowed = FullScreenSupport.isAllowed(this.context);
        pairs[6] = new KeyValuePair("fullScreenAllowed", fullScreenAllowed);
        return MapBuilder.mapOf(pairs);
    }

    public final void stopRingtone() {
        // Cancelling the posted stop first keeps a delayed stop from firing later; the null check
        // and reset make repeated calls harmless.
        this.mainHandler.removeCallbacks(this.stopRingtoneTask);
        Ringtone ringtone = this.ringtone;
        if (ringtone != null) {
            ringtone.stop();
        }
        this.ringtone = null;
    }
}
