/*
 * Proxy to a remote binder interface, named by its descriptor.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Abstract proxy that wraps a remote IBinder as an IInterface: asBinder returns the binder given
 * at construction, and the descriptor and kind are kept beside it.
 */
public abstract class RemoteBinderBase implements IInterface {
    public final IBinder remote;
    public final String descriptor;
    public final int kind;

    public RemoteBinderBase(IBinder remote, String descriptor, int kind) {
        this.remote = remote;
        this.descriptor = descriptor;
        this.kind = kind;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
