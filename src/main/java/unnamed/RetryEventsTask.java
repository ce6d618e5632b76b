/*
 * Performs one of two jobs chosen by its constructor. scheduleOn submits a Runnable (type 0) or a
 * Callable (any other type) to a DelegatingScheduler's scheduler, wrapping it with the completer.
 * execute() runs for an EventUploader. It adds one attempt to each listed event, then drops every
 * event that has reached 16 attempts after recording how many each transport lost. Last, it sets
 * the transport's next request time.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class RetryEventsTask implements FutureResolver, SynchronizationGuard.CriticalSection {

    public final long delayMillis;
    public final Object source;
    public final Object items;
    public final Object unit;
    /**
     * 0 schedules a Runnable, any other value a Callable; the uploader constructor always sets 2.
     */
    public final int type;

    public RetryEventsTask(DelegatingScheduler source, Object items, long delayMillis, TimeUnit unit, int type) {
        this.source = source;
        this.items = items;
        this.delayMillis = delayMillis;
        this.unit = unit;
        this.type = type;
    }

    public RetryEventsTask(EventUploader source, Iterable items, TransportContext unit, long delayMillis) {
        this.type = 2;
        this.source = source;
        this.items = items;
        this.unit = unit;
        this.delayMillis = delayMillis;
    }

    @Override
    public ScheduledFuture scheduleOn(FutureCompleter completer) {
        int type = this.type;
        Object unit = this.unit;
        long delay = this.delayMillis;
        Object items = this.items;
        DelegatingScheduler source = (DelegatingScheduler) this.source;
        switch (type) {
            case 0:
                {
                    Runnable runnable = (Runnable) items;
                    TimeUnit timeUnit = (TimeUnit) unit;
                    return source.scheduler.schedule(new ScheduledRunnable(source, runnable, completer, 1), delay, timeUnit);
                }
            default:
                {
                    Callable callable = (Callable) items;
                    TimeUnit timeUnit = (TimeUnit) unit;
                    return source.scheduler.schedule(new ScheduledCallable(source, callable, completer, 0), delay, timeUnit);
                }
        }
    }

    /**
     * An empty id list skips the database, but the next request time is still recorded.
     */
    @Override
    public Object execute() {
        EventUploader source = (EventUploader) this.source;
        Iterable items = (Iterable) this.items;
        TransportContext unit = (TransportContext) this.unit;
        EventStore store = (EventStore) source.eventStore;
        store.getClass();
        if (items.iterator().hasNext()) {
            String sql = "UPDATE events SET num_attempts = num_attempts + 1 WHERE _id in ".concat(EventStore.toIdList(items));
            SQLiteDatabase database = store.getDatabase();
            // The increment, the drop counts and the delete all commit together in one
            // transaction, or none of them do.
            database.beginTransaction();
            try {
                database.compileStatement(sql).execute();
                Cursor cursor =
                        database.rawQuery(
                                "SELECT COUNT(*), transport_name FROM events WHERE num_attempts >= 16 GROUP BY transport_name",
                                null);
                try {
                    while (cursor.moveToNext()) {
                        int count = cursor.getInt(0);
                        String transportName = cursor.getString(1);
                        store.recordDropped(count, LogEventDropped.Reason.MAX_RETRIES_REACHED, transportName);
                    }
                } finally {
                    cursor.close();
                }
                // Runs after the counts are recorded, so each dropped event is reported exactly
                // once before it is deleted.
                database.compileStatement("DELETE FROM events WHERE num_attempts >= 16").execute();
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
        // The next request time is the clock's current time plus delayMillis, stored for the
        // task's TransportContext.
        long nextTime = ((AppContextHolder) source.clock).getTime() + delayMillis;
        store.execute(new NextRequestUpdate(nextTime, unit));
        return null;
    }
}
