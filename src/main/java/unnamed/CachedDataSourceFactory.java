/*
 * Adds nothing to SourceFactoryBase and only passes the context and upstream source on to it.
 */
package unnamed;

import android.content.Context;

public final class CachedDataSourceFactory extends SourceFactoryBase {
    public CachedDataSourceFactory(Context context, UpstreamSource upstream) {
        super(context, upstream);
    }
}
