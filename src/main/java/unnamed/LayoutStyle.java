/*
 * How a resolved layout is styled.
 */
package unnamed;

public final class LayoutStyle {
    public final String name;

    public LayoutStyle(String name) {
        this.name = name;
    }
}
