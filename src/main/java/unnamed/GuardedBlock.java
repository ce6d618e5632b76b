/*
 * One call a media controller makes over its session's binder, given the call's sequence number.
 */
package unnamed;

import android.os.RemoteException;

import androidx.media3.session.IMediaSession;

public interface GuardedBlock {
    void write(IMediaSession binder, int sequence) throws RemoteException;
}
