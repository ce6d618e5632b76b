/*
 * Installs the device stand-ins that a phone would have before the app starts (the console and the
 * tests call it): the AndroidKeyStore provider, once it is in the build.
 */
package console;

public final class Stands {

    private Stands() {
    }

    public static void install() {
        try {
            Class.forName("stubs.keystore.AndroidKeyStoreProvider").getMethod("install").invoke(null);
        } catch (ReflectiveOperationException e) {
            // Not in the build yet.
        }
    }
}
