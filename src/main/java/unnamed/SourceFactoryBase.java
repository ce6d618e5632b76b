/*
 * A data source factory over media3's DefaultDataSource.Factory: the sources it creates read
 * local, asset and content uris themselves and hand http(s) uris to the upstream factory.
 */
package unnamed;

import android.content.Context;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultDataSource;

public class SourceFactoryBase implements DataSource.Factory {
    private final DefaultDataSource.Factory factory;

    public SourceFactoryBase(Context context, DataSource.Factory upstream) {
        this.factory = new DefaultDataSource.Factory(context, upstream);
    }

    @Override
    public DataSource createDataSource() {
        return factory.createDataSource();
    }
}
