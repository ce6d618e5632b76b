/*
 * Sends encoded method calls over a named channel of a BinaryMessenger and installs handlers for
 * incoming calls on that channel. sendMessage encodes the call with the codec and attaches a reply
 * bridge only when a callback exists. setMessageHandler wraps the handler and registers it either
 * directly or on the task queue, when one was given.
 */
package unnamed;

import java.nio.ByteBuffer;

public final class ChannelWrapper {

    public final BinaryMessenger messenger;
    public final String channelName;
    public final MethodCodec codec;
    public final TaskQueue taskQueue;

    public ChannelWrapper(BinaryMessenger messenger, String channelName, MethodCodec codec,
                          TaskQueue taskQueue) {
        this.messenger = messenger;
        this.channelName = channelName;
        this.codec = codec;
        this.taskQueue = taskQueue;
    }

    public ChannelWrapper(BinaryMessenger messenger, String channelName) {
        // The short form uses DefaultMethodCodec.INSTANCE and no task queue, so handlers are
        // registered through setHandler.
        this(messenger, channelName, DefaultMethodCodec.INSTANCE, null);
    }

    public final void sendMessage(String methodName, Object arguments,
                                  MethodResult callback) {
        // MethodCall takes the arguments first and the method name second.
        MethodCall methodCall = new MethodCall(arguments, methodName);
        ByteBuffer message = codec.encodeMethodCall(methodCall);
        ReplyBridge reply = null;

        if (callback != null) {
            reply = new ReplyBridge(this, callback, 1);
        }

        messenger.send(channelName, message, reply);
    }

    public final void setMessageHandler(MethodHandler handler) {
        // A null handler is passed to the messenger as null on either path.
        IncomingCallHandler channelHandler = null;
        if (taskQueue != null) {
            if (handler != null) {
                channelHandler = new IncomingCallHandler(this, handler);
            }
            messenger.setHandlerOnQueue(channelName, channelHandler, taskQueue);
        } else {
            if (handler != null) {
                channelHandler = new IncomingCallHandler(this, handler);
            }
            messenger.setHandler(channelName, channelHandler);
        }
    }
}
