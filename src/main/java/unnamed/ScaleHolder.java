/*
 * A view's zoom: the observed scale model (in scaleHolder), the scale in use, and the step that
 * applies a scale to the view.
 */
package unnamed;

public abstract class ScaleHolder {
    public final Models scaleHolder = new Models();
    public float currentScale = 1f;

    public abstract void applyScale(float scale);

    /** The observed models of the zoom. */
    public static final class Models {
        public final ScaleModel scale = new ScaleModel();
    }
}
