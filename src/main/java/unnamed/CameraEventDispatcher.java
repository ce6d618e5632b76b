/*
 * Routes camera lifecycle callbacks by a kind code fixed at construction. The class is both the
 * fan-out point and the listeners it fans out to: kind 0 casts each entry of the BarcodeView's r
 * list back to CameraEventDispatcher and calls the same method on it. Kind 1 reacts only to close
 * and error, the remaining kind only to preview sizing, and every other pairing of event and kind
 * returns with no effect.
 */
package unnamed;

import android.graphics.Rect;
import android.util.Log;

import com.journeyapps.barcodescanner.CameraPreview;
import com.journeyapps.barcodescanner.Size;

import java.util.ArrayList;

import top.normetix.app.R;

/**
 * Camera state listener. Kind 0 relays each event to the listeners of a BarcodeView,
 * kind 1 serves a capture controller and any other kind refreshes a ViewfinderView.
 */
public final class CameraEventDispatcher {
    public final int kind;
    public final Object target;

    public CameraEventDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    private final void ignoreCameraClosed() {}

    private final void ignoreCameraError(Exception e) {}

    private final void ignorePreviewSized() {}

    private final void ignorePreviewStarted() {}

    private final void skipPreviewStarted() {}

    private final void ignorePreviewStopped() {}

    private final void skipPreviewStopped() {}

    public final void onCameraClosed() {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                {
                    // The size is read once and entries are taken by index, so listeners added
                    // during dispatch are not called in this pass; an entry that is not a
                    // CameraEventDispatcher throws ClassCastException and stops the loop.
                    ArrayList listeners = ((BarcodeView) target).r;
                    int size = listeners.size();
                    int i = 0;
                    while (i < size) {
                        Object listener = listeners.get(i);
                        i++;
                        ((CameraEventDispatcher) listener).onCameraClosed();
                    }
                    return;
                }
            case 1:
                {
                    CaptureController controller = (CaptureController) target;
                    // The activity is finished on close only when finishWhenClosed is set, and
                    // that step is logged under tag hj.
                    if (controller.finishWhenClosed) {
                        Log.d("hj", "Camera closed; finishing activity");
                        controller.activity.finish();
                    }
                    return;
                }
            default:
                return;
        }
    }

    public final void onCameraError(Exception e) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                {
                    ArrayList listeners = ((BarcodeView) target).r;
                    int size = listeners.size();
                    int i = 0;
                    while (i < size) {
                        Object listener = listeners.get(i);
                        i++;
                        ((CameraEventDispatcher) listener).onCameraError(e);
                    }
                    return;
                }
            case 1:
                {
                    CaptureController controller = (CaptureController) target;
                    // Every exception is reported through displayError with the fixed
                    // zxing_msg_camera_framework_bug string; the exception itself is not used.
                    controller.displayError(controller.activity.getString(R.string.zxing_msg_camera_framework_bug));
                    return;
                }
            default:
                return;
        }
    }

    public final void onPreviewSized() {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                {
                    ArrayList listeners = ((BarcodeView) target).r;
                    int size = listeners.size();
                    int i = 0;
                    while (i < size) {
                        Object listener = listeners.get(i);
                        i++;
                        ((CameraEventDispatcher) listener).onPreviewSized();
                    }
                    return;
                }
            case 1:
                break;
            default:
                {
                    ViewfinderView view = (ViewfinderView) target;
                    CameraPreview preview = view.q;
                    // The framing rect and preview size are copied into r and s only when both are
                    // present, so a partial result keeps the previous pair; invalidate runs in
                    // every case.
                    if (preview != null) {
                        Rect framingRect = preview.getFramingRect();
                        Size previewSize = view.q.getPreviewSize();
                        if (framingRect != null && previewSize != null) {
                            view.r = framingRect;
                            view.s = previewSize;
                        }
                    }
                    view.invalidate();
                    break;
                }
        }
    }

    public final void onPreviewStarted() {
        // Preview start and stop matter only to kind 0, which relays them; all other kinds ignore
        // them.
        switch (kind) {
            case 0:
                {
                    ArrayList listeners = ((BarcodeView) target).r;
                    int size = listeners.size();
                    int i = 0;
                    while (i < size) {
                        Object listener = listeners.get(i);
                        i++;
                        ((CameraEventDispatcher) listener).onPreviewStarted();
                    }
                    return;
                }
            default:
                return;
        }
    }

    public final void onPreviewStopped() {
        switch (kind) {
            case 0:
                {
                    ArrayList listeners = ((BarcodeView) target).r;
                    int size = listeners.size();
                    int i = 0;
                    while (i < size) {
                        Object listener = listeners.get(i);
                        i++;
                        ((CameraEventDispatcher) listener).onPreviewStopped();
                    }
                    return;
                }
            default:
                return;
        }
    }
}
