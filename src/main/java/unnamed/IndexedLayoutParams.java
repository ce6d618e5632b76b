/*
 * Layout params carrying an index and a column span. Only the width and height constructor sets
 * index to -1 and columnSpan to 0; the others leave Java's default of 0 for both.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public final class IndexedLayoutParams extends GridLayoutParamsBase {
    public int index;
    public int columnSpan;

    public IndexedLayoutParams(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public IndexedLayoutParams(int width, int height) {
        super(width, height);
        this.index = -1;
        this.columnSpan = 0;
    }

    public IndexedLayoutParams(ViewGroup.LayoutParams layoutParams) {
        super(layoutParams);
    }

    public IndexedLayoutParams(ViewGroup.MarginLayoutParams marginLayoutParams) {
        super(marginLayoutParams);
    }
}
