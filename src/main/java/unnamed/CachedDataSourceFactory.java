/*
 * Adds nothing to SourceFactoryBase and only passes the context and upstream source on to it.
 */
package unnamed;

import android.content.Context;

import androidx.media3.datasource.DataSource;

public final class CachedDataSourceFactory extends SourceFactoryBase {
    public CachedDataSourceFactory(Context context, DataSource.Factory upstream) {
        super(context, upstream);
    }
}
