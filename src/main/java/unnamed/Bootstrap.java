/*
 * The one-time start-up step that loading NativeInitializer asks for. Nothing in the app needs
 * work done at that point, so it does nothing.
 */
package unnamed;

public final class Bootstrap {
    private Bootstrap() {
    }

    public static void ensureInitialized() {
    }
}
