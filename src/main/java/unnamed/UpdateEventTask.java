/*
 * Runs later on the thread it is posted to. Kind 29 sends an update event map to the updater's
 * event sink, if Dart is listening at that moment.
 */
package unnamed;

import java.util.Map;

public final class UpdateEventTask implements Runnable {
    public final Object owner;
    public final Object value;
    public final int kind;

    public UpdateEventTask(Object owner, Object value, int kind) {
        this.owner = owner;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void run() {
        EventSink sink = ((AppUpdater) owner).eventSink;
        if (sink != null) {
            sink.success((Map) value);
        }
    }
}
