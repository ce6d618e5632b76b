/*
 * Runs one callback on the thread it is posted to: kind 0 tells an AsyncCodecCallback a flush has
 * finished, kind 3 tells a ReleaseCallback its track is released.
 */
package unnamed;

public final class CallbackRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public CallbackRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                ((AsyncCodecCallback) target).onFlushCompleted();
                return;
            default:
                ((ReleaseCallback) target).onReleased();
                return;
        }
    }
}
