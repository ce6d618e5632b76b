/*
 * The engine's platform plugin as the system UI listener sees it: the system channel it reports on.
 */
package unnamed;

public final class PlatformPlugin {
    public final SystemChannel platformChannel;

    public PlatformPlugin(SystemChannel platformChannel) {
        this.platformChannel = platformChannel;
    }
}
