/*
 * Passes a BaseServiceClient's connection outcomes to its connectionListener: a reported
 * ConnectionResult goes through unchanged, and a disconnect is reported as RESULT_SUCCESS with
 * true returned.
 */
package unnamed;

import com.google.android.gms.common.ConnectionResult;

public final class ResultListener extends BaseCallback {
    public final BaseServiceClient client;

    public ResultListener(BaseServiceClient client, int id) {
        super(client, id, null);
        this.client = client;
    }

    @Override
    public final void notifyStatus(ConnectionResult paramConnectionResult) {
        this.client.connectionListener.onConnectionResult(paramConnectionResult);
        System.currentTimeMillis();
    }

    @Override
    public final boolean notifyDisconnected() {
        this.client.connectionListener.onConnectionResult(ConnectionResult.RESULT_SUCCESS);
        return true;
    }
}
