/*
 * Margin layout params of a grid-like container.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class GridLayoutParamsBase extends ViewGroup.MarginLayoutParams {
    /**
     * Reads the width, height and margins from the XML attributes.
     */
    public GridLayoutParamsBase(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public GridLayoutParamsBase(int width, int height) {
        super(width, height);
    }

    /**
     * Only width and height are copied; the margins start at zero.
     */
    public GridLayoutParamsBase(ViewGroup.LayoutParams layoutParams) {
        super(layoutParams);
    }

    /**
     * Copies the width, the height and all the margins.
     */
    public GridLayoutParamsBase(ViewGroup.MarginLayoutParams marginLayoutParams) {
        super(marginLayoutParams);
    }
}
