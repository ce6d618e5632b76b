/*
 * Receives a child's finished measure (TaskRunnable2 kind 12): either way the request's entry
 * leaves the layout and the child is released from the list's progress; a failure is also logged.
 * The host is kept for the measure's owner; the kind is not used.
 */
package unnamed;

import android.util.Log;

import com.google.common.util.concurrent.FutureCallback;

public final class LayoutCallback implements FutureCallback<Object> {
    public final ChildrenLayout layout;
    public final MeasureRequest request;
    public final LayoutHost host;
    public final ListProgress progress;
    public final int kind;

    public LayoutCallback(ChildrenLayout layout, MeasureRequest request, LayoutHost host, ListProgress progress, int kind) {
        this.layout = layout;
        this.request = request;
        this.host = host;
        this.progress = progress;
        this.kind = kind;
    }

    @Override
    public void onSuccess(Object result) {
        layout.entries.remove(request);
        ProgressSupport.release(progress);
    }

    @Override
    public void onFailure(Throwable t) {
        Log.w("ChildrenLayout", "Measuring a child failed", t);
        layout.entries.remove(request);
        ProgressSupport.release(progress);
    }
}
