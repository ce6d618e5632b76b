/*
 * The encryption data of one input sample, as MediaCodec takes it.
 */
package unnamed;

import android.media.MediaCodec;

public final class CryptoInfoWrapper {
    public final MediaCodec.CryptoInfo info = new MediaCodec.CryptoInfo();
}
