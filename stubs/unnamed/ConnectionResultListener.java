/*
 * Stands in for Play services' connection progress callback of a service client
 * (ConnectionProgressReportCallbacks): told the result of binding to the Play services process.
 */
package unnamed;

import com.google.android.gms.common.ConnectionResult;

public interface ConnectionResultListener {

    void onConnectionResult(ConnectionResult result);
}
