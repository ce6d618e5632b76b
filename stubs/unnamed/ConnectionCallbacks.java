/*
 * Stands in for Play services' connection callbacks of a service client: told when the connection
 * to the Play services process is made or suspended.
 */
package unnamed;

import android.os.Bundle;

public interface ConnectionCallbacks {

    void onConnected(Bundle connectionHint);

    void onConnectionSuspended(int cause);
}
