/*
 * The sound a chat notification plays, in the order SoundNotificationManager.soundUri switches on:
 * the app's own sound, the phone's default notification sound, a ringtone picked on the phone, an
 * audio file picked from storage, or none.
 */
package unnamed;

public enum SoundType {
    NORMETIX,
    DEFAULT,
    PHONE,
    MEDIA,
    SILENT
}
