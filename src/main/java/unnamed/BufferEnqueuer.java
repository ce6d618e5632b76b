/*
 * Feeds input buffers to a codec on the adapter's behalf, keeping any error for maybeThrowException.
 */
package unnamed;

import android.os.Bundle;

public interface BufferEnqueuer {
    void start();

    void flush();

    void shutdown();

    void maybeThrowException();

    void queueInputBuffer(int index, int offset, long presentationTimeUs, int flags);

    void queueSecureInputBuffer(int index, CryptoInfoWrapper info, long presentationTimeUs, int flags);

    void setParameters(Bundle params);
}
