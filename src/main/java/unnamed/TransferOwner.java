/*
 * One owner of the background transfer channel (TaggedHandler kind 20): its role ("ui" for the app,
 * "worker" for a FlutterTransferWorker run), the worker's lease (its work id), the prefix other
 * roles put before a requested lease, the context used for scheduling, and the leases it has
 * claimed and not yet released.
 */
package unnamed;

import android.content.Context;

import java.util.LinkedHashSet;

public final class TransferOwner {
    public final String role;
    public final String workerLease;
    public final String leasePrefix;
    public final Context context;
    public final LinkedHashSet<String> claims = new LinkedHashSet<>();

    public TransferOwner(String role, String workerLease, String leasePrefix, Context context) {
        this.role = role;
        this.workerLease = workerLease;
        this.leasePrefix = leasePrefix;
        this.context = context;
    }
}
