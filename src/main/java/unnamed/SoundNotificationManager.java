/*
 * Manages this app's notification channels and the sound and vibration they use, storing the
 * choices in the "normetix_notify" preferences. Channel ids carry a stored version number. Every
 * change of sound goes through bumpChannelVersion, which deletes the channels under the old ids
 * and calls resetChannels to build new ones, because Android keeps a channel's sound and vibration
 * fixed once it is created. Custom sound files are copied into app storage and exposed through a
 * FileProvider URI that system packages are granted read access to.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

import kotlin.NoWhenBranchMatchedException;

import top.normetix.app.R;

public final class SoundNotificationManager {

    /**
     * Channel ids without a version suffix, which resetChannels deletes on every run.
     */
    public static final List<String> channelIds =
        ObjectLists.asList(new String[]{"normetix_messages", "normetix_groups"});

    /**
     * Packages given read access to a MEDIA sound URI so the notification system can play it.
     */
    public static final List<String> grantPackages =
        ObjectLists.asList(new String[]{"com.android.systemui", "android"});

    public final SharedPreferences prefs;
    public final Context context;

    public SoundNotificationManager(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("normetix_notify", Context.MODE_PRIVATE);
    }

    /** Deletes the unversioned channels and recreates the current ones. */
    public final void resetChannels() {
        for (var id : channelIds) {
            context.getSystemService(NotificationManager.class).deleteNotificationChannel(id);
        }

        // Only a MEDIA sound is an app-owned FileProvider URI, so only it needs read access
        // granted again before the channels are rebuilt.
        if (getSoundType() == SoundType.MEDIA) {
            var uri = soundUri(this);
            if (uri != null) {
                for (var pkg : grantPackages) {
                    try {
                        context.grantUriPermission(pkg, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } catch (Throwable ignored) {
                        // a failed grant is ignored
                    }
                }
            }
        }

        createChannel(R.string.direct_notifications, directChannelId());
        createChannel(R.string.group_notifications, groupChannelId());
    }

    /**
     * Builds a high-importance channel from the current preferences. Calling it with an id that
     * already exists does not change that channel's sound or vibration, which is why changes use
     * new ids.
     */
    public final void createChannel(int name, String channelId) {
        var vibType = getVibrationType();

        var manager = context.getSystemService(NotificationManager.class);
        var channel = new NotificationChannel(channelId, context.getString(name), NotificationManager.IMPORTANCE_HIGH);

        // A null URI from soundUri makes the channel silent.
        channel.setSound(soundUri(this), new AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_NOTIFICATION_COMMUNICATION_INSTANT)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build());
        channel.setVibrationPattern(vibType.pattern);
        // The pattern is always set, but vibration is only switched on when the type is not OFF.
        channel.enableVibration(vibType != VibrationType.OFF);
        channel.enableLights(true);
        manager.createNotificationChannel(channel);
    }

    /**
     * Combines the prefix with the stored "channel_version" (1 when unset) through
     * EncodingUtils.prefixed, so each bump gives a new id.
     */
    public final String directChannelId() {
        return EncodingUtils.prefixed(prefs.getInt("channel_version", 1), "normetix_messages_v");
    }

    public final String groupChannelId() {
        return EncodingUtils.prefixed(prefs.getInt("channel_version", 1), "normetix_groups_v");
    }

    /**
     * A missing value becomes "", which valueOf rejects, so both a missing and an unknown name
     * fall back to NORMETIX.
     */
    public final SoundType getSoundType() {
        try {
            var s = prefs.getString("sound", null);
            return SoundType.valueOf(s == null ? "" : s);
        } catch (Throwable e) {
            return SoundType.NORMETIX;
        }
    }

    /**
     * Reads the enum name from "vibration" first. If that is missing or invalid, the boolean
     * "vibrate" key decides, with true (the default) giving NORMETIX and false giving OFF.
     */
    public final VibrationType getVibrationType() {
        var s = prefs.getString("vibration", null);
        if (s != null) {
            VibrationType vibType;
            try {
                vibType = VibrationType.valueOf(s);
            } catch (Throwable e) {
                vibType = null;
            }
            if (vibType != null) {
                return vibType;
            }
        }
        return prefs.getBoolean("vibrate", true) ? VibrationType.NORMETIX : VibrationType.OFF;
    }

    /**
     * The current ids are captured before the version is raised, so the channels deleted below are
     * the old ones. commit() writes synchronously so resetChannels reads the new version.
     */
    public final void bumpChannelVersion() {
        List<String> ids = ObjectLists.asList(new String[]{directChannelId(), groupChannelId()});

        prefs.edit().putInt("channel_version", prefs.getInt("channel_version", 1) + 1).commit();

        var manager = context.getSystemService(NotificationManager.class);
        for (var id : ids) {
            manager.deleteNotificationChannel(id);
        }
        resetChannels();
    }

    /**
     * Resolves the sound for the stored SoundType. Case 0 is a fixed resource URI inside this
     * package, and case 1 is the system default notification sound. Cases 2 and 3 use the stored
     * "sound_uri", giving null (silence) if none is saved. Case 4 is null.
     */
    public static Uri soundUri(SoundNotificationManager manager) {
        // cases follow the declaration order of SoundType
        switch (manager.getSoundType().ordinal()) {
            case 0:
                return Uri.parse("android.resource://" + manager.context.getPackageName() + "/" + R.raw.normetix_notification);
            case 1:
                return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            case 2:
            case 3: {
                var stored = manager.prefs.getString("sound_uri", null);
                return stored != null ? Uri.parse(stored) : null;
            }
            case 4:
                return null;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    public final void setSoundType(SoundType type) {
        // PHONE and MEDIA are not handled here because they need a URI, which setPhoneSound and
        // setCustomSound store. Choosing the type already in use does nothing, so channels are not
        // rebuilt for no change.
        if (type != getSoundType() && type != SoundType.PHONE && type != SoundType.MEDIA) {
            // Any previously picked URI and title are cleared because the other types do not use
            // them.
            prefs.edit().putString("sound", type.name()).remove("sound_uri").remove("sound_title").apply();
            bumpChannelVersion();
        }
    }

    /** PHONE sound. */
    public final void setPhoneSound(Uri uri) {
        // The title is best effort: a failed lookup leaves it null, and it is then stored as "".
        String title;
        try {
            Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
            title = ringtone != null ? ringtone.getTitle(context) : null;
        } catch (Throwable e) {
            title = null;
        }

        prefs.edit()
            .putString("sound", SoundType.PHONE.name())
            .putString("sound_uri", uri.toString())
            .putString("sound_title", title != null ? title : "")
            .apply();
        bumpChannelVersion();
    }

    /** MEDIA picked file */
    public final void setCustomSound(Uri uri) throws IOException, FileSizeException {
        // Copies a picked audio file into app storage, keeping only the newest copy, then switches
        // to MEDIA with that copy's FileProvider URI.
        ContentResolver resolver = context.getContentResolver();
        String displayName;
        // A failed query or an empty cursor leaves the name null. A null or blank name becomes
        // "audio".
        try (Cursor cursor = resolver.query(uri, new String[]{android.provider.OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            displayName = cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (Throwable e) {
            displayName = null;
        }
        if (displayName == null) {
            displayName = "";
        }
        if (StringUtils.isBlank(displayName)) {
            displayName = "audio";
        }
        var soundsDir = new File(context.getFilesDir(), "notification_sounds");
        soundsDir.mkdirs();

        // Takes the text after the last dot as the extension. For example "Ring.MP3" gives "mp3",
        // while "track" has no dot, gives "", fails the pattern and becomes "audio".
        var dot = displayName.lastIndexOf('.');
        var raw = dot != -1 ? displayName.substring(dot + 1) : "";
        var ext = raw.toLowerCase(Locale.ROOT);

        // Allows one to five lowercase letters or digits, so odd text from the provider cannot end
        // up in the file name.
        if (!ext.matches("[a-z0-9]{1,5}")) {
            ext = "audio";
        }

        // The timestamp makes each copy a new file, so a channel still pointing at the old URI
        // keeps a readable file until the copy succeeds.
        var file = new File(soundsDir, "sound-" + System.currentTimeMillis() + "." + ext);
        try (InputStream input = resolver.openInputStream(uri)) {
            if (input == null) {
                // A provider that returns no stream is reported through ErrorUtils.fail. No file
                // has been opened yet, so nothing is left behind.
                ErrorUtils.fail(uri, "cannot read ");
                return;
            }
            try (var output = new FileOutputStream(file)) {
                var buf = new byte[16 * 1024];
                var total = 0L;
                int n;
                while ((n = input.read(buf)) >= 0) {
                    total += n;
                    // Stops once more than 2 MiB has been read. The partial file is closed and
                    // deleted before FileSizeException is thrown, so the preferences and channels
                    // stay unchanged.
                    if (total > 2 * 1024 * 1024) {
                        output.close();
                        file.delete();
                        throw new FileSizeException("sound file too large", 0);
                    }

                    output.write(buf, 0, n);
                }
            }
        }

        // Runs only after a complete copy, and deletes every earlier copy in the folder.
        File[] others = soundsDir.listFiles();
        if (others != null) {
            for (var other : others) {
                if (!other.equals(file)) {
                    other.delete();
                }
            }
        }

        // The authority is the package name plus ".fileprovider" and must match the provider
        // declared for this app.
        var shareUri = FileProvider.getUriForFile(
            context, context.getPackageName() + ".fileprovider", file);

        for (var pkg : grantPackages) {
            try {
                context.grantUriPermission(pkg, shareUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (Throwable ignored) {
                // a failed grant is ignored
            }
        }

        prefs.edit()
            .putString("sound", SoundType.MEDIA.name())
            .putString("sound_uri", shareUri.toString())
            .putString("sound_title", displayName)
            .apply();
        bumpChannelVersion();
    }
}
