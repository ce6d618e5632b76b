/*
 * A task sent to one connected media controller's callback with the call's sequence number.
 */
package unnamed;

import android.os.RemoteException;

public interface ClientTask {

    void notifyCallback(ClientCallback callback, int index) throws RemoteException;
}
