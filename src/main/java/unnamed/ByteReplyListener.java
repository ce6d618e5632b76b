/*
 * Takes the encoded reply to a message; a null buffer means no handler answered it.
 */
package unnamed;

import java.nio.ByteBuffer;

public interface ByteReplyListener {

    void onReply(ByteBuffer reply);
}
