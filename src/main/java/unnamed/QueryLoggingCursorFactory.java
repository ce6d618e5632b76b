/*
 * Logs each SQLite query through the owner's logger as its cursor is created, then returns an
 * ordinary SQLiteCursor.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import java.util.Objects;

public final class QueryLoggingCursorFactory implements SQLiteDatabase.CursorFactory {
    public final QueryOwner owner;

    public QueryLoggingCursorFactory(QueryOwner queryOwner) {
        this.owner = queryOwner;
    }

    @Override
    public final Cursor newCursor(SQLiteDatabase database, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
        // A null query throws NullPointerException here, so nothing is logged and no cursor is
        // made.
        this.owner.logger.log(new QueryEvent(Objects.requireNonNull(query)));
        return new SQLiteCursor(driver, editTable, query);
    }
}
