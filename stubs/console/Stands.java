/*
 * Installs what the device would provide before the app starts (the console and the tests call
 * it): the AndroidKeyStore provider, the document provider that pickers hand out (HostDocuments),
 * the system's media store (HostMedia),
 * WorkManager's start by the manifest's androidx.startup provider,
 * and the system's binding of the app's media session service,
 * which Robolectric does not do by itself: the service is created and its binder handed to
 * whoever binds to it, as the system would on a phone. A phone also has a camera, location on
 * (network and gps providers), a default ringtone that its media player can play, and the app
 * installed with its signing certificate (packageArchive says what the system reads from a
 * downloaded APK); runServices runs the services the app started or
 * stopped, as the system would.
 */
package console;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.provider.MediaStore;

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
        Robolectric.setupContentProvider(HostDocuments.class, HostDocuments.AUTHORITY);
        Robolectric.setupContentProvider(HostMedia.class, MediaStore.AUTHORITY);
        // A phone names the app's process after its package and creates the manifest's providers
        // as the process starts (androidx.startup's initialises WorkManager); Robolectric does
        // neither by itself, and WorkManager runs work only in the app's default process.
        RuntimeEnvironment.getApplication().getApplicationInfo().processName = RuntimeEnvironment.getApplication().getPackageName();
        Robolectric.setupContentProvider(androidx.startup.InitializationProvider.class, "top.normetix.app.androidx-startup");
        Application app = RuntimeEnvironment.getApplication();
        ComponentName name = new ComponentName(app, AudioPlaybackService.class);
        Intent bind = new Intent("androidx.media3.session.MediaSessionService").setComponent(name);
        session = Robolectric.buildService(AudioPlaybackService.class, bind).create();
        IBinder binder = session.get().onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindService(name, binder);
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA_ANY, true);
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(app,
                android.media.RingtoneManager.getDefaultUri(android.media.RingtoneManager.TYPE_RINGTONE)),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0));
        // Location is on, with both of a phone's providers (Robolectric enables only gps).
        shadowOf(app.getSystemService(android.location.LocationManager.class)).setProviderEnabled("network", true);
        // The installed app carries its signing certificate, as every installed package does.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new android.content.pm.Signature[]{APP_SIGNER};
    }

    private static final java.util.Map<String, org.robolectric.android.controller.ServiceController<? extends android.app.Service>> services = new java.util.HashMap<>();

    /** The certificate the installed app is signed with. */
    public static final android.content.pm.Signature APP_SIGNER = new android.content.pm.Signature("30820a0b0c0d");

    /**
     * Stands in for the system's reading of a downloaded APK (none can be built here): the archive
     * at file reads as packageName at versionCode, signed with the installed app's certificate or,
     * when appSigner is false, with another one.
     */
    public static void packageArchive(java.io.File file, String packageName, long versionCode, boolean appSigner) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = packageName;
        info.setLongVersionCode(versionCode);
        info.signatures = new android.content.pm.Signature[]{appSigner ? APP_SIGNER : new android.content.pm.Signature("30820e0f")};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackageArchiveInfo(file.getPath(), info);
    }

    /**
     * Does what the system does with the services the app started or stopped since the last call:
     * a started service is created once and handed each start; one stopped, or that stopped
     * itself, is destroyed. Returns "started X" / "stopped X" lines.
     */
    public static java.util.List<String> runServices() throws ClassNotFoundException {
        java.util.List<String> done = new java.util.ArrayList<>();
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            String type = intent.getComponent().getClassName();
            org.robolectric.android.controller.ServiceController<? extends android.app.Service> service = services.get(type);
            if (service == null && session != null && type.equals(AudioPlaybackService.class.getName())) {
                service = session;
            } else if (service == null) {
                service = Robolectric.buildService(Class.forName(type).asSubclass(android.app.Service.class), intent).create();
                services.put(type, service);
            }
            service.withIntent(intent).startCommand(0, done.size() + 1);
            done.add("started " + type);
        }
        for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) {
            if (services.containsKey(intent.getComponent().getClassName())) {
                services.get(intent.getComponent().getClassName()).destroy();
                services.remove(intent.getComponent().getClassName());
            }
            done.add("stopped " + intent.getComponent().getClassName());
        }
        for (java.util.Iterator<String> it = services.keySet().iterator(); it.hasNext(); ) {
            String type = it.next();
            if (shadowOf(services.get(type).get()).isStoppedBySelf()) {
                services.get(type).destroy();
                it.remove();
                done.add("stopped " + type + " (itself)");
            }
        }
        return done;
    }

    /** Ends the media session service, as the system does when the app's process ends. */
    public static void uninstall() {
        if (session != null) {
            session.destroy();
            session = null;
        }
        services.values().forEach(org.robolectric.android.controller.ServiceController::destroy);
        services.clear();
    }
}
