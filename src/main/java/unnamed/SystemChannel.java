/*
 * The engine's system platform channel "flutter/platform" (JSON method codec), on which the Java
 * side tells Dart of system UI changes.
 */
package unnamed;

public final class SystemChannel {
    public final ChannelWrapper methodChannel;

    public SystemChannel(BinaryMessenger messenger) {
        this.methodChannel = new ChannelWrapper(messenger, "flutter/platform", PushHelper.VARIANT_1, null);
    }
}
