/*
 * Told the new scale of a zoomable view.
 */
package unnamed;

public interface ScaleListener {

    void setScale(float scale);
}
