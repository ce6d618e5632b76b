/*
 * The engine's binary messenger: sends encoded messages to the Dart side on a named channel and
 * installs the handler that receives the Dart side's messages on that channel. A handler set on a
 * task queue is run there instead of on the main thread; a null handler removes the channel's one.
 */
package unnamed;

import java.nio.ByteBuffer;

public interface BinaryMessenger {

    void send(String channel, ByteBuffer message, ByteReplyListener callback);

    void setHandler(String channel, BinaryHandler handler);

    void setHandlerOnQueue(String channel, BinaryHandler handler, TaskQueue taskQueue);
}
