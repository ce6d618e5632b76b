/*
 * How a resolved layout is sized.
 */
package unnamed;

public final class LayoutSize {
    public final String name;

    public LayoutSize(String name) {
        this.name = name;
    }
}
