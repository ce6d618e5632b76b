/*
 * Binder proxy that passes its binder, descriptor and int to RemoteBinderBase.
 */
package unnamed;

import android.os.IBinder;

public final class RemoteBinderProxy extends RemoteBinderBase {
    public RemoteBinderProxy(IBinder binder, String descriptor, int i) {
        super(binder, descriptor, i);
    }
}
