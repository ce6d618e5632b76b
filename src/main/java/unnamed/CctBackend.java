/*
 * The CCT transport backend's state that its request sender reads: the data encoder that
 * writes a batched log request as JSON.
 */
package unnamed;

import com.google.firebase.encoders.DataEncoder;

public final class CctBackend {
    public final DataEncoder encoder;

    public CctBackend(DataEncoder encoder) {
        this.encoder = encoder;
    }
}
