/*
 * Decodes the Dart side's reply to a call that ChannelWrapper sent and completes the caller's
 * result: no reply is notImplemented, an error envelope is error, anything else is success.
 */
package unnamed;

import android.util.Log;

import java.nio.ByteBuffer;

public final class ReplyBridge implements ByteReplyListener {

    public final ChannelWrapper channel;
    public final MethodResult callback;
    public final int kind;

    public ReplyBridge(ChannelWrapper channel, MethodResult callback, int kind) {
        this.channel = channel;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void onReply(ByteBuffer reply) {
        try {
            if (reply == null) {
                callback.notImplemented();
            } else {
                try {
                    callback.success(channel.codec.decodeEnvelope(reply));
                } catch (PlatformCallError e) {
                    callback.error(e.code, e.getMessage(), e.details);
                }
            }
        } catch (RuntimeException e) {
            Log.e("MethodChannel#" + channel.channelName, "Failed to handle method call result", e);
        }
    }
}
