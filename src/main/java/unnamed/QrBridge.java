/*
 * Owns the "top.normetix/qr" channel: its calls go to a TaggedHandler of kind 17 bound to this
 * bridge. pendingScan holds the reply of the scan that is open, which MainActivity answers when
 * the scanner's result (request 49374) comes back.
 */
package unnamed;

import top.normetix.client.MainActivity;

public final class QrBridge {
    public final MainActivity activity;
    public final ChannelWrapper channel;
    public Object pendingScan;

    public QrBridge(MainActivity activity, BinaryMessenger messenger) {
        this.activity = activity;
        this.channel = new ChannelWrapper(messenger, "top.normetix/qr");
        channel.setMessageHandler(new TaggedHandler(17, this));
    }

    /**
     * Accepts only bytes that start with the eight-byte PNG signature; anything else fails the
     * requirement.
     */
    public static void checkPng(byte[] png) {
        byte[] signature = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};
        if (png.length < signature.length) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        for (int i = 0; i < signature.length; i++) {
            if (png[i] != signature[i]) {
                throw new IllegalArgumentException("Failed requirement.");
            }
        }
    }
}
