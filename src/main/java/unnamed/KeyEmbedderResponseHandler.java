/*
 * Turns the framework's byte reply to a key event into a handled flag for the dispatcher: a
 * nonzero first byte means handled.
 */
package unnamed;

import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class KeyEmbedderResponseHandler implements ByteReplyListener {
  public final ReplyHandler dispatcher;

  public KeyEmbedderResponseHandler(ReplyHandler dispatcher) {
    this.dispatcher = dispatcher;
  }

  @Override
  public void onReply(ByteBuffer buffer) {
    boolean handled = false;
    if (buffer != null) {
      ((Buffer) buffer).rewind();
      if (buffer.capacity() != 0) {
        handled = buffer.get() != 0;
      }
    } else {
      Log.w("KeyEmbedderResponder", "A null reply was received when sending a key event to the framework.");
    }
    dispatcher.handleReply(handled);
  }
}
