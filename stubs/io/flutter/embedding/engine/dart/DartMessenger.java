/*
 * Stand-in for the Flutter engine's messenger (the engine is not served). Messages this code sends
 * go to the Dart side that is attached (the console, or a test); messages the Dart side sends are
 * handed to the channel's handler on the main thread, or on a background thread for a handler set
 * with a task queue. With no handler, or no Dart side, the reply is null, which reads as "not
 * implemented".
 */
package io.flutter.embedding.engine.dart;

import android.os.Handler;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.BinaryHandler;
import unnamed.BinaryMessenger;
import unnamed.ByteReplyListener;
import unnamed.TaskQueue;

public final class DartMessenger implements BinaryMessenger {

    /** The Dart side: receives each message sent from here, and may answer it. */
    public interface DartSide {
        void onMessage(String channel, ByteBuffer message, ByteReplyListener reply);
    }

    private final Map<String, BinaryHandler> handlers = new ConcurrentHashMap<>();
    private final Map<String, TaskQueue> queues = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService background = Executors.newSingleThreadExecutor();
    public volatile DartSide dart;

    @Override
    public void send(String channel, ByteBuffer message, ByteReplyListener callback) {
        DartSide side = dart;
        if (side != null) {
            side.onMessage(channel, message, callback);
        } else if (callback != null) {
            callback.onReply(null);
        }
    }

    @Override
    public void setHandler(String channel, BinaryHandler handler) {
        setHandlerOnQueue(channel, handler, null);
    }

    @Override
    public void setHandlerOnQueue(String channel, BinaryHandler handler, TaskQueue taskQueue) {
        if (handler == null) {
            handlers.remove(channel);
            queues.remove(channel);
            return;
        }
        handlers.put(channel, handler);
        if (taskQueue != null) {
            queues.put(channel, taskQueue);
        } else {
            queues.remove(channel);
        }
    }

    /** The channels that have a handler now. */
    public java.util.Set<String> channels() {
        return new java.util.TreeSet<>(handlers.keySet());
    }

    /** Delivers a message from the Dart side to the channel's handler. */
    public void dispatchFromDart(String channel, ByteBuffer message, ByteReplyListener reply) {
        BinaryHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.onReply(null);
            return;
        }
        Runnable delivery = () -> {
            message.rewind();
            handler.onMessage(message, reply);
        };
        if (queues.containsKey(channel)) {
            background.execute(delivery);
        } else {
            mainHandler.post(delivery);
        }
    }

    public void shutdown() {
        background.shutdownNow();
    }
}
