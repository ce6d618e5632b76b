/*
 * An event channel: the Dart side's "listen" and "cancel" calls start and stop the stream handler,
 * and the sink handed to onListen sends each event as a success envelope on the same channel. A new
 * listen cancels the stream of the one before it.
 */
package unnamed;

import android.util.Log;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicReference;

public final class EventStreamChannel {

    public final BinaryMessenger messenger;
    public final String name;
    public final MethodCodec codec;

    public EventStreamChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
        // Every call decoded from the Dart side and every envelope sent back on this channel goes
        // through this one codec.
        this.codec = DefaultMethodCodec.INSTANCE;
    }

    public void setStreamHandler(StreamHandler handler) {
        // A null handler removes the channel's handler from the messenger; otherwise each
        // setStreamHandler call installs a new BinaryHandler with its own activeSink, so it starts
        // with no open stream.
        messenger.setHandler(name, handler == null ? null : new BinaryHandler() {
            // Holds the sink of the open stream, or null when there is none; each sink compares
            // itself with this by identity, so a sink from a replaced or cancelled stream sends
            // nothing.
            private final AtomicReference<EventSink> activeSink = new AtomicReference<>(null);

            @Override
            public void onMessage(ByteBuffer message, ByteReplyListener reply) {
                MethodCall call = codec.decodeMethodCall(message);
                if (call.method.equals("listen")) {
                    EventSink sink = new EventSink() {
                        @Override
                        public void success(Object event) {
                            if (activeSink.get() == this) {
                                messenger.send(name, codec.encodeSuccessEnvelope(event), null);
                            }
                        }

                        @Override
                        public void error(String errorCode, String errorMessage, Object errorDetails) {
                            if (activeSink.get() == this) {
                                messenger.send(name, codec.encodeErrorEnvelope(errorCode, errorMessage, errorDetails), null);
                            }
                        }

                        @Override
                        public void endOfStream() {
                            // getAndSet(null) closes the stream and checks ownership in one step,
                            // so a second endOfStream, or one from a stale sink, sends nothing;
                            // the end is sent as a null message.
                            if (activeSink.getAndSet(null) == this) {
                                messenger.send(name, null, null);
                            }
                        }
                    };
                    // The new sink is swapped in before onCancel runs, so the old sink already
                    // fails its identity check and anything it sends while closing is dropped; a
                    // failing onCancel is only logged and the new listen still goes ahead.
                    if (activeSink.getAndSet(sink) != null) {
                        try {
                            handler.onCancel(null);
                        } catch (RuntimeException e) {
                            Log.e("EventChannel#" + name, "Failed to close existing event stream", e);
                        }
                    }
                    try {
                        handler.onListen(call.arguments, sink);
                        reply.onReply(codec.encodeSuccessEnvelope(null));
                    } catch (RuntimeException e) {
                        // Clearing the sink after a failed onListen drops anything that sink sends
                        // later, and a following cancel is answered with "No active stream to
                        // cancel".
                        activeSink.set(null);
                        reply.onReply(codec.encodeErrorEnvelope("error", e.getMessage(), null));
                    }
                } else if (call.method.equals("cancel")) {
                    // The sink is cleared before onCancel, so the stream counts as closed even
                    // when onCancel throws and its error is replied.
                    if (activeSink.getAndSet(null) != null) {
                        try {
                            handler.onCancel(call.arguments);
                            reply.onReply(codec.encodeSuccessEnvelope(null));
                        } catch (RuntimeException e) {
                            reply.onReply(codec.encodeErrorEnvelope("error", e.getMessage(), null));
                        }
                    } else {
                        reply.onReply(codec.encodeErrorEnvelope("error", "No active stream to cancel", null));
                    }
                } else {
                    // Any method other than listen or cancel gets a null reply.
                    reply.onReply(null);
                }
            }
        });
    }
}
