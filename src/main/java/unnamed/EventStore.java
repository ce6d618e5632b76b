/*
 * The SQLite store of transport events. execute runs a DatabaseFunction in one transaction (nested
 * in a caller's open transaction when there is one); recordDropped adds to the dropped-event count
 * of a log source and reason; toIdList renders event ids as an SQL list such as "(1,2,3)".
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;
import com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent;

public final class EventStore {
    private final SQLiteOpenHelper helper;

    public EventStore(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    public SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }

    public Object execute(DatabaseFunction function) {
        SQLiteDatabase database = getDatabase();
        database.beginTransaction();
        try {
            Object result = function.apply(database);
            database.setTransactionSuccessful();
            return result;
        } finally {
            database.endTransaction();
        }
    }

    public void recordDropped(long count, LogEventDropped.Reason reason, String logSource) {
        execute(new DroppedEventRecorder(count, logSource, reason));
    }

    public static String toIdList(Iterable<PersistedEvent> events) {
        StringBuilder ids = new StringBuilder("(");
        for (PersistedEvent event : events) {
            if (ids.length() > 1) {
                ids.append(',');
            }
            ids.append(event.getId());
        }
        return ids.append(')').toString();
    }
}
