/*
 * Stands in for Play services' listener that is told when a service client cannot connect.
 */
package unnamed;

import com.google.android.gms.common.ConnectionResult;

public interface ConnectionFailedListener {

    void onConnectionFailed(ConnectionResult result);
}
