/*
 * Installs what the device would provide before the app starts (the console and the tests call
 * it): the AndroidKeyStore provider, and the system's binding of the app's media session service,
 * which Robolectric does not do by itself: the service is created and its binder handed to
 * whoever binds to it, as the system would on a phone.
 */
package console;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.keystore.AndroidKeyStoreProvider;
import top.normetix.migration.AudioPlaybackService;

import static org.robolectric.Shadows.shadowOf;

public final class Stands {

    private Stands() {
    }

    private static org.robolectric.android.controller.ServiceController<AudioPlaybackService> session;

    public static void install() {
        AndroidKeyStoreProvider.install();
        Application app = RuntimeEnvironment.getApplication();
        ComponentName name = new ComponentName(app, AudioPlaybackService.class);
        Intent bind = new Intent("androidx.media3.session.MediaSessionService").setComponent(name);
        session = Robolectric.buildService(AudioPlaybackService.class, bind).create();
        IBinder binder = session.get().onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindService(name, binder);
    }

    /** Ends the media session service, as the system does when the app's process ends. */
    public static void uninstall() {
        if (session != null) {
            session.destroy();
            session = null;
        }
    }
}
