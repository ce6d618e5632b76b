/*
 * Configures a BaseServiceClient for a sign-in service by overriding its hooks: the service
 * descriptor and start action strings, the required features, a minimum APK version, and the need
 * for sign-in and an account. extras is a single Bundle created in the constructor and returned by
 * every getExtras call, so changes to it carry over.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.Feature;

public final class SignInClient extends BaseServiceClient {
    public final Bundle extras;

    public SignInClient(Context context, Looper looper, ConnectionCallbacks connectionCallbacks, ConnectionFailedListener connectionFailedListener, ConnectionFailedListener connectionFailedListener2) {
        super(context, looper, 212, connectionCallbacks, connectionFailedListener, connectionFailedListener2);
        this.extras = new Bundle();
    }

    @Override
    public final String getServiceDescriptor() {
        return "com.google.android.gms.auth.api.identity.internal.ISignInService";
    }

    @Override
    public final String getStartServiceAction() {
        return "com.google.android.gms.auth.api.identity.service.signin.START";
    }

    @Override
    public final boolean requiresSignIn() {
        return true;
    }

    @Override
    public final Feature[] getApiFeatures() {
        return ApiFeatures.FEATURES;
    }

    @Override
    public final boolean requiresAccount() {
        return true;
    }

    @Override
    public final int getMinApkVersion() {
        return 17895000;
    }

    @Override
    public final Bundle getExtras() {
        return this.extras;
    }

    @Override
    public final IInterface asInterface(IBinder iBinder) {
        // A null binder yields null; a same-process interface matching the descriptor is reused as
        // is, and any other binder is wrapped in a SignInService proxy.
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface(getServiceDescriptor());
        return queryLocalInterface instanceof SignInService ? (SignInService) queryLocalInterface : new SignInService(iBinder, getServiceDescriptor(), 1);
    }
}
