/*
 * One item that a presenter shows at an index, holding the shown value.
 */
package unnamed;

public final class PresentedItem {
    public final Object value;

    public PresentedItem(Object value) {
        this.value = value;
    }
}
