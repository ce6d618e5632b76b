/*
 * A task run for one connected media controller with the call's sequence number.
 */
package unnamed;

import android.os.RemoteException;

public interface ControllerTask {

    void onSessionCommand(ControllerCallback controller, int seq) throws RemoteException;
}
