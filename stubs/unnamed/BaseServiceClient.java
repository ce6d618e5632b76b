/*
 * Stands in for Play services' client base (GmsClient): the binder connection from the app to a
 * service inside the Google Play services process. That process is not on this device, so there is
 * never a binder to bind: getService hands null to the subclass's asInterface, which answers null,
 * as on a device without Play services or a Google account.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.Feature;

public abstract class BaseServiceClient {
    /** Told the result of binding to the service; set by whoever starts the connection. */
    public ConnectionResultListener connectionListener;

    protected BaseServiceClient(Context context, Looper looper, int serviceId, ConnectionCallbacks connectionCallbacks,
            ConnectionFailedListener connectionFailedListener, ConnectionFailedListener connectionFailedListener2) {
    }

    public abstract String getServiceDescriptor();

    public abstract String getStartServiceAction();

    public abstract boolean requiresSignIn();

    public abstract Feature[] getApiFeatures();

    public abstract boolean requiresAccount();

    public abstract int getMinApkVersion();

    public abstract Bundle getExtras();

    public abstract IInterface asInterface(IBinder iBinder);

    /** The connected service, or null: with no Play services process there is no binder. */
    public IInterface getService() {
        return asInterface(null);
    }
}
