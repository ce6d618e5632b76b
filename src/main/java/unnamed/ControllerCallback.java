/*
 * A connected media controller, as a session calls it.
 */
package unnamed;

import android.os.RemoteException;

public interface ControllerCallback {

    /** Sends a list of media items with the session key, the call's sequence number, index and time. */
    void sendItems(SessionKey sessionKey, int seq, BundleListWrapper items, int index, long timestamp)
            throws RemoteException;
}
