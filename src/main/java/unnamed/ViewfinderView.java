/*
 * The scanner's viewfinder overlay, holding the camera preview it frames (q) and the framing rect
 * (r) and preview size (s) it last copied from it.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.journeyapps.barcodescanner.CameraPreview;
import com.journeyapps.barcodescanner.Size;

public class ViewfinderView extends com.journeyapps.barcodescanner.ViewfinderView {
    public CameraPreview q;
    public Rect r;
    public Size s;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
