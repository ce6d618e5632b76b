/*
 * A connected media controller's callback as a session task sees it: receives one result with the
 * call's sequence number.
 */
package unnamed;

import android.os.RemoteException;

public interface ClientCallback {

    void onResult(int index, ConnectionInfo info) throws RemoteException;
}
