/*
 * Stand-in for the Dart side of the app (the Flutter UI is not here): it attaches to the engine
 * stand-in's messenger, sends method calls on any channel the way Dart code would, listens to event
 * channels, and records every call and event that the Java side sends to Dart. The console and the
 * tests drive the app through it. Values cross as the standard codec carries them.
 */
package console;

import android.os.Looper;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import io.flutter.embedding.engine.dart.DartMessenger;
import unnamed.DefaultMethodCodec;
import unnamed.MethodCall;
import unnamed.PlatformCallError;

import static org.robolectric.Shadows.shadowOf;

public final class DartSide implements DartMessenger.DartSide {

    /** A reply to a call: a value, an error, or not implemented. */
    public static final class Reply {
        public final boolean implemented;
        public final Object value;
        public final String errorCode;
        public final String errorMessage;

        Reply(boolean implemented, Object value, String errorCode, String errorMessage) {
            this.implemented = implemented;
            this.value = value;
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }

        public boolean isError() {
            return errorCode != null;
        }

        @Override
        public String toString() {
            if (!implemented) {
                return "not implemented";
            }
            if (errorCode != null) {
                return "error " + errorCode + " " + errorMessage;
            }
            return "ok " + Json.write(value);
        }
    }

    private static final DefaultMethodCodec CODEC = DefaultMethodCodec.INSTANCE;
    private final DartMessenger messenger;
    private final Set<String> eventChannels = Collections.synchronizedSet(new java.util.HashSet<>());
    /** Everything the Java side sent, in order: "call <channel> <method> <args>" or "event <channel> <value>". */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());
    public volatile Consumer<String> printer;
    /** What Dart answers to a call from the Java side, by "<channel> <method>"; null when not set. */
    public final java.util.Map<String, Object> answers = new java.util.concurrent.ConcurrentHashMap<>();

    public DartSide(DartMessenger messenger) {
        this.messenger = messenger;
        messenger.dart = this;
    }

    @Override
    public void onMessage(String channel, ByteBuffer message, unnamed.ByteReplyListener reply) {
        String line;
        Object answer = null;
        if (eventChannels.contains(channel)) {
            if (message == null) {
                line = "event " + channel + " end";
            } else {
                try {
                    line = "event " + channel + " " + Json.write(CODEC.decodeEnvelope(message));
                } catch (PlatformCallError e) {
                    line = "event " + channel + " error " + e.code + " " + e.getMessage();
                }
            }
        } else {
            MethodCall call = CODEC.decodeMethodCall(message);
            line = "call " + channel + " " + call.method + " " + Json.write(call.arguments);
            answer = answers.get(channel + " " + call.method);
        }
        received.add(line);
        Consumer<String> out = printer;
        if (out != null) {
            out.accept(line);
        }
        if (reply != null) {
            reply.onReply(CODEC.encodeSuccessEnvelope(answer));
        }
    }

    /** Sends a method call as Dart would and runs the app until the reply arrives (or timeoutMillis pass). */
    public Reply call(String channel, String method, Object arguments, long timeoutMillis) {
        AtomicReference<Reply> result = new AtomicReference<>();
        send(channel, method, arguments, result::set);
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (result.get() == null && System.currentTimeMillis() < deadline) {
            settle(20);
        }
        return result.get();
    }

    /**
     * Sends a method call as Dart would and returns at once; onReply gets the reply whenever it
     * comes (calls such as a pick or a recording answer only after the user acts).
     */
    public void send(String channel, String method, Object arguments, Consumer<Reply> onReply) {
        ByteBuffer message = CODEC.encodeMethodCall(new MethodCall(arguments, method));
        messenger.dispatchFromDart(channel, message, reply -> {
            if (reply == null) {
                onReply.accept(new Reply(false, null, null, null));
                return;
            }
            try {
                onReply.accept(new Reply(true, CODEC.decodeEnvelope(reply), null, null));
            } catch (PlatformCallError e) {
                onReply.accept(new Reply(true, e.details, e.code, e.getMessage()));
            }
        });
    }

    public Reply call(String channel, String method, Object arguments) {
        return call(channel, method, arguments, 15000);
    }

    /** Starts listening on an event channel; its events are recorded from now on. */
    public Reply listen(String channel, Object arguments) {
        eventChannels.add(channel);
        return call(channel, "listen", arguments);
    }

    /**
     * Runs the main looper until idle, lets background work go on for a moment, then moves the
     * device clock on by as long and runs what fell due, so delayed work happens as on a phone.
     */
    public static void settle(long millis) {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** The channels that have a handler now. */
    public Set<String> channels() {
        return messenger.channels();
    }
}
