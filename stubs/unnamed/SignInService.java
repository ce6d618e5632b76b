/*
 * Stands in for Play services' identity sign-in service (ISignInService, reached through a binder
 * into the Play services process). This device has no Google account, so it has no ID token to
 * give: getIdToken answers null for every server client id.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;

public final class SignInService implements IInterface {
    public final IBinder binder;
    public final String descriptor;
    public final int kind;

    public SignInService(IBinder binder, String descriptor, int kind) {
        this.binder = binder;
        this.descriptor = descriptor;
        this.kind = kind;
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }

    /** The ID token of the signed-in account for the server client id; null, as there is none. */
    public String getIdToken(String serverClientId) {
        return null;
    }
}
