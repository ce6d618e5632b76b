/*
 * An action applied for a measure request.
 */
package unnamed;

public interface LayoutAction {
    void apply(MeasureRequest request);
}
