/*
 * Runs one small job chosen by kind on whatever thread it is posted to. Kind 29 answers a method
 * result (first) with a value (second) computed in the background. Kind 12 hands a session's
 * snapshot (first) to its emitter (second).
 */
package unnamed;

public final class GenericTask implements Runnable {

    public final Object first;
    public final Object second;
    public final int kind;

    public GenericTask(Object first, Object second, int kind) {
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 29:
                ((MethodResult) first).success(second);
                return;
            case 12:
                ((Emitter) second).emit((SnapshotState) first);
                return;
        }
    }
}
