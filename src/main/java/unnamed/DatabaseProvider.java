/*
 * The transport event store's database: opens it, runs a query function over it, and reads the
 * clock that stamps uploads (TaggedHandler runTask).
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

public abstract class DatabaseProvider {
    public Clock clock = System::currentTimeMillis;

    public abstract SQLiteDatabase openDatabase();

    /** Runs the function over the database and gives its result. */
    public abstract Object query(TaggedFunction function);

    /** Wall-clock milliseconds. */
    public interface Clock {
        long now();
    }
}
