/*
 * Device-specific work registered with a codec when it starts and removed when it is released.
 */
package unnamed;

import android.media.MediaCodec;

public interface CodecLifecycleHook {
    void register(MediaCodec codec);

    void unregister(MediaCodec codec);
}
