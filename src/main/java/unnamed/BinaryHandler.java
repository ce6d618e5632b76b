/*
 * Receives one encoded message from the Dart side and answers it, once, through the reply.
 */
package unnamed;

import java.nio.ByteBuffer;

public interface BinaryHandler {

    void onMessage(ByteBuffer message, ByteReplyListener reply);
}
