/*
 * Sends encoded method calls over a named channel of a BinaryMessenger and installs handlers for
 * incoming calls on that channel. sendMessage encodes the call with the codec and attaches a reply
 * bridge only when a callback exists. setMessageHandler wraps the handler and registers it either
 * directly or on the task queue, when one was given.
 */
package unnamed;

import java.nio.ByteBuffer;

public final class ChannelWrapper {

    public final BinaryMessenger channel;
    public final String channelName;
    public final MethodCodec encoder;
    public final TaskQueue options;

    public ChannelWrapper(BinaryMessenger channel, String channelName, MethodCodec encoder,
                          TaskQueue options) {
        this.channel = channel;
        this.channelName = channelName;
        this.encoder = encoder;
        this.options = options;
    }

    public ChannelWrapper(BinaryMessenger channel, String channelName) {
        // The short form uses DefaultMethodCodec.INSTANCE and no task queue, so handlers are
        // registered through setHandler.
        this(channel, channelName, DefaultMethodCodec.INSTANCE, null);
    }

    public final void sendMessage(String methodName, Object arguments,
                                  MethodResult callback) {
        // MethodCall takes the arguments first and the method name second.
        MethodCall methodCall = new MethodCall(arguments, methodName);
        ByteBuffer message = encoder.encodeMethodCall(methodCall);
        ReplyBridge reply = null;

        if (callback != null) {
            reply = new ReplyBridge(this, callback, 1);
        }

        channel.send(channelName, message, reply);
    }

    public final void setMessageHandler(MethodHandler handler) {
        // A null handler is passed to the messenger as null on either path.
        IncomingCallHandler channelHandler = null;
        if (options != null) {
            if (handler != null) {
                channelHandler = new IncomingCallHandler(this, handler);
            }
            channel.setHandlerOnQueue(channelName, channelHandler, options);
        } else {
            if (handler != null) {
                channelHandler = new IncomingCallHandler(this, handler);
            }
            channel.setHandler(channelName, channelHandler);
        }
    }
}
