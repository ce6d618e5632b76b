/*
 * Stands in for Play services' post-connection callback of a service client (BaseGmsClient's
 * internal callback): made with its client, a status code and a resolution, it reports the binding
 * result (notifyStatus) or a lost connection (notifyDisconnected) to the client's listener.
 */
package unnamed;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public abstract class BaseCallback {
    protected BaseCallback(BaseServiceClient owner, int statusCode, Bundle resolution) {
    }

    public abstract void notifyStatus(ConnectionResult result);

    public abstract boolean notifyDisconnected();
}
