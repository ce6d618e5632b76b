/*
 * The CCT transport backend's state that its request sender reads: the data encoder (a) that
 * writes a batched log request as JSON.
 */
package unnamed;

import com.google.firebase.encoders.DataEncoder;

public final class jj {
    public final DataEncoder a;

    public jj(DataEncoder a) {
        this.a = a;
    }
}
