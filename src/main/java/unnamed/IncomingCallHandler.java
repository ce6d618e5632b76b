/*
 * Decodes the calls that arrive on a ChannelWrapper's channel, hands each to the method handler and
 * encodes the handler's answer as the reply envelope. A handler that throws answers with an "error"
 * envelope carrying the exception's message.
 */
package unnamed;

import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

public final class IncomingCallHandler implements BinaryHandler {

    public final ChannelWrapper channel;
    public final MethodHandler handler;

    public IncomingCallHandler(ChannelWrapper channel, MethodHandler handler) {
        this.channel = channel;
        this.handler = handler;
    }

    @Override
    public void onMessage(ByteBuffer message, ByteReplyListener reply) {
        MethodCodec codec = channel.codec;
        MethodCall call = codec.decodeMethodCall(message);
        try {
            handler.onMethodCall(call, new MethodResult() {
                @Override
                public void success(Object result) {
                    reply.onReply(codec.encodeSuccessEnvelope(result));
                }

                @Override
                public void error(String errorCode, String errorMessage, Object errorDetails) {
                    reply.onReply(codec.encodeErrorEnvelope(errorCode, errorMessage, errorDetails));
                }

                @Override
                public void notImplemented() {
                    reply.onReply(null);
                }
            });
        } catch (RuntimeException | IOException e) {
            Log.e("MethodChannel#" + channel.channelName, "Failed to handle method call", e);
            reply.onReply(codec.encodeErrorWithStacktrace("error", e.getMessage()));
        }
    }
}
