/*
 * Holds a key event waiting for its controller (TaskRunnable3 type 19 clears pending once it ran).
 */
package unnamed;

public final class KeyEventHolder {
    public final Object controller;
    public Object pending;

    public KeyEventHolder(Object controller) {
        this.controller = controller;
    }
}
