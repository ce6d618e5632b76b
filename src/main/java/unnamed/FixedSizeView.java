/*
 * A view that can be given a fixed width and height.
 */
package unnamed;

public interface FixedSizeView {
    void setFixedSize(int width, int height);
}
