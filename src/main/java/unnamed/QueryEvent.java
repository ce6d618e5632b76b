/*
 * One query run on a database, as its compiled SQLite query.
 */
package unnamed;

import android.database.sqlite.SQLiteQuery;

public final class QueryEvent {
    public final SQLiteQuery query;

    public QueryEvent(SQLiteQuery query) {
        this.query = query;
    }
}
