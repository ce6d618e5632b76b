/*
 * A resolved layout: whether it was accepted, its style and size, and three optional extras.
 */
package unnamed;

public final class LayoutResult {
    /**
     * LayoutStyle and LayoutSize do not override equals, so a result matches these shared "fit"
     * and "fill" instances only by reference, not by name.
     */
    public static final LayoutStyle FIT_STYLE = new LayoutStyle("fit");
    public static final LayoutSize FIT_SIZE = new LayoutSize("fit");
    public static final LayoutStyle FILL_STYLE = new LayoutStyle("fill");
    public static final LayoutSize FILL_SIZE = new LayoutSize("fill");

    public final boolean accepted;
    public final LayoutStyle style;
    public final LayoutSize size;
    /**
     * The three extras are untyped and stored exactly as passed, null included.
     */
    public final Object first;
    public final Object second;
    public final Object third;

    public LayoutResult(boolean accepted, LayoutStyle style, LayoutSize size, Object first, Object second, Object third) {
        this.accepted = accepted;
        this.style = style;
        this.size = size;
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
