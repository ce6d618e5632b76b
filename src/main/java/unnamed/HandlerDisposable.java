/*
 * Disposing removes pending posts of one runnable from the held Android Handler, so a run that has
 * not started will not happen.
 */
package unnamed;

public final class HandlerDisposable implements Disposable {
    public final HandlerHolder handler;
    public final Runnable task;

    public HandlerDisposable(HandlerHolder handler, Runnable task) {
        this.handler = handler;
        this.task = task;
    }

    @Override
    public final void dispose() {
        this.handler.handler.removeCallbacks(this.task);
    }
}
