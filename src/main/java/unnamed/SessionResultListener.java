/*
 * Receives the result code of a session operation for a sequence number and an argument, across
 * a binder (so delivery may throw RemoteException).
 */
package unnamed;

import android.os.RemoteException;

public interface SessionResultListener {
    void onResult(int sequence, int argument, int resultCode) throws RemoteException;
}
