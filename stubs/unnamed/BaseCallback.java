/*
 * Stands in for Play services' post-connection callback of a service client (BaseGmsClient's
 * internal callback): carries a status code and resolution for its client, and reports the binding
 * result (notifyStatus) or a lost connection (notifyDisconnected) to the client's listener.
 */
package unnamed;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public abstract class BaseCallback {
    public final BaseServiceClient owner;
    public final int statusCode;
    public final Bundle resolution;

    protected BaseCallback(BaseServiceClient owner, int statusCode, Bundle resolution) {
        this.owner = owner;
        this.statusCode = statusCode;
        this.resolution = resolution;
    }

    public abstract void notifyStatus(ConnectionResult result);

    public abstract boolean notifyDisconnected();
}
