/*
 * Stores the time of a transport's next backend request: updates the row of its backend name and
 * priority, or inserts one when none exists.
 */
package unnamed;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.util.PriorityMapping;

public final class NextRequestUpdate implements DatabaseFunction {
    private final long timeMs;
    private final TransportContext transport;

    public NextRequestUpdate(long timeMs, TransportContext transport) {
        this.timeMs = timeMs;
        this.transport = transport;
    }

    @Override
    public Object apply(Object obj) {
        SQLiteDatabase database = (SQLiteDatabase) obj;
        String backendName = transport.getBackendName();
        // The priority is stored as its int mapping, and the where clause compares it as decimal
        // text, so priority 2 is matched as "2".
        int priority = PriorityMapping.toInt(transport.getPriority());
        ContentValues values = new ContentValues();
        values.put("next_request_ms", timeMs);
        // update returns how many rows changed; zero means no row exists yet for this backend name
        // and priority.
        int updated = database.update("transport_contexts", values, "backend_name = ? and priority = ?",
                new String[]{backendName, Integer.toString(priority)});
        // Only in that case are the key columns added to the values, so the inserted row carries
        // them alongside next_request_ms.
        if (updated < 1) {
            values.put("backend_name", backendName);
            values.put("priority", priority);
            database.insert("transport_contexts", null, values);
        }
        return null;
    }
}
