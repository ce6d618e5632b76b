/*
 * One holder of a long and two objects, used by four callback interfaces that each cast the
 * objects to their own types. As a database function, it adds a dropped-event count to a
 * per-source, per-reason row. As a session task, it schedules the next backend call at now plus
 * the long. As a call handler, it answers "user", "mode" and "finished". As a guarded block, it
 * sends a media item over a binder.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.RemoteException;

import androidx.media3.common.MediaItem;
import androidx.media3.session.IMediaSession;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import kotlin.jvm.internal.Intrinsics;

// Holds a long value and two objects whose roles depend on the callback interface in use.
public final class DroppedEventRecorder implements SynchronizationGuard.CriticalSection, DatabaseFunction, GuardedBlock, MethodHandler {
    public final Object first;
    public final Object second;
    public final long longValue;

    @Override
    public void onMethodCall(MethodCall call, MethodResult result) {
        WorkerHost host = (WorkerHost) this.second;
        String mode = (String) this.first;
        String method = call.method;
        // The hash comparison only narrows the choice, and equals then confirms the exact name.
        // Any name that is not matched falls through to notImplemented.
        int hashCode = method.hashCode();
        if (hashCode != -673660814) {
            if (hashCode != 3357091) {
                if (hashCode == 3599307 && method.equals("user")) {
                    result.success(Long.valueOf(this.longValue));
                    return;
                }
            } else if (method.equals("mode")) {
                result.success(mode);
                return;
            }
        } else if (method.equals("finished")) {
            // finish gets true unless "retry" is exactly Boolean.FALSE, so a missing retry
            // argument counts as true.
            host.finish(!Intrinsics.areEqual(call.argument("retry"), Boolean.FALSE));
            result.success(null);
            return;
        }
        result.notImplemented();
    }

    @Override
    public Object execute() {
        EventUploader scheduler = (EventUploader) this.first;
        TransportContext backendContext = (TransportContext) this.second;
        EventStore store = (EventStore) scheduler.eventStore;
        // The record time is the clock's now plus the long value, so now 1000 with a value of 500
        // records 1500.
        store.execute(new NextRequestUpdate(((AppContextHolder) scheduler.clock).now() + this.longValue, backendContext));
        return null;
    }

    @Override
    public Object apply(Object obj) {
        String[] selectionArgs = new String[2];
        String logSource = (String) this.first;
        selectionArgs[0] = logSource;
        LogEventDropped.Reason reason = (LogEventDropped.Reason) this.second;
        SQLiteDatabase database = (SQLiteDatabase) obj;
        int reasonCode = reason.getNumber();
        selectionArgs[1] = Integer.toString(reasonCode);
        // Checks whether a row already exists for this log source and reason code. The cursor is
        // closed in finally even if getCount throws.
        Cursor cursor = database.rawQuery("SELECT 1 FROM log_event_dropped WHERE log_source = ? AND reason = ?", selectionArgs);
        boolean exists;
        try {
            exists = cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
        long droppedCount = this.longValue;
        // With no existing row, a new row stores the long as the starting count, so a value of 3
        // inserts a count of 3.
        if (!exists) {
            ContentValues values = new ContentValues();
            values.put("log_source", logSource);
            values.put("reason", Integer.valueOf(reasonCode));
            values.put("events_dropped_count", Long.valueOf(droppedCount));
            database.insert("log_event_dropped", null, values);
            return null;
        }
        // With an existing row, the long is added to the stored count, so a stored 5 plus a value
        // of 3 becomes 8.
        database.execSQL("UPDATE log_event_dropped SET events_dropped_count = events_dropped_count + " + droppedCount
                + " WHERE log_source = ? AND reason = ?", new String[]{logSource, Integer.toString(reasonCode)});
        return null;
    }

    @Override
    public void write(IMediaSession binder, int sequence) throws RemoteException {
        ControllerImpl controller = (ControllerImpl) this.first;
        MediaItem mediaItemInfo = (MediaItem) this.second;
        // The media item, local configuration included, is turned into a bundle. The long is
        // passed to setMediaItem along with the call's sequence number.
        binder.setMediaItemWithStartPosition(controller.stub, sequence, mediaItemInfo.toBundleIncludeLocalConfiguration(), this.longValue);
    }

    public DroppedEventRecorder(long longValue, Object first, Object second) {
        this.first = first;
        this.second = second;
        this.longValue = longValue;
    }

    public DroppedEventRecorder(long longValue, String mode, WorkerHost host) {
        this.longValue = longValue;
        this.first = mode;
        this.second = host;
    }
}
