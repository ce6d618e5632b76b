/*
 * Applies a tint to a drawable for the given drawable state as a color filter, or clears the
 * filter when the tint sets neither a color list nor a mode.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

public final class DrawableTinting {

    private DrawableTinting() {
    }

    public static void tintDrawable(Drawable drawable, TintInfo tint, int[] state) {
        if (!tint.hasTintList && !tint.hasTintMode) {
            drawable.clearColorFilter();
            return;
        }
        ColorStateList list = tint.hasTintList ? tint.tintList : null;
        PorterDuff.Mode mode = tint.hasTintMode ? tint.tintMode : TintManager.DEFAULT_MODE;
        if (list == null || mode == null) {
            drawable.setColorFilter(null);
            return;
        }
        drawable.setColorFilter(new PorterDuffColorFilter(list.getColorForState(state, Color.TRANSPARENT), mode));
    }
}
