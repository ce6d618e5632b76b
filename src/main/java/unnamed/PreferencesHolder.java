/*
 * Owns the "top.normetix/preferences" channel: its calls go to a TaggedHandler of kind 13 bound to
 * this holder. UI settings (language, theme, text size, chat background) live in
 * normetix_flutter_ui, where ChatNotifier also reads the language, and the restriction record in
 * normetix_restriction.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferencesHolder {
    public final ChannelWrapper channel;
    public final SharedPreferences uiPrefs;
    public final SharedPreferences restrictionPrefs;

    public PreferencesHolder(Context context, BinaryMessenger messenger) {
        this.uiPrefs = context.getSharedPreferences("normetix_flutter_ui", Context.MODE_PRIVATE);
        this.restrictionPrefs = context.getSharedPreferences("normetix_restriction", Context.MODE_PRIVATE);
        this.channel = new ChannelWrapper(messenger, "top.normetix/preferences");
        channel.setMessageHandler(new TaggedHandler(13, this));
    }

    /** The language the user picked, or null when none was saved. */
    public String getLanguage() {
        return uiPrefs.getString("language", null);
    }

    public void setLanguage(String language) {
        uiPrefs.edit().putString("language", language).apply();
    }
}
