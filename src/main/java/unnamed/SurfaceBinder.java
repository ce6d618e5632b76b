/*
 * Attaches a surface view to whatever renders into it; the shutdown task runs when the binding is
 * torn down (TaskRunnable3 type 26).
 */
package unnamed;

import android.view.SurfaceView;

public interface SurfaceBinder {
    void bind(SurfaceView surfaceView, ShutdownTask onShutdown);
}
