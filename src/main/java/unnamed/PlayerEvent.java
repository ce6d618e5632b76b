/*
 * An event that an EventDispatcher hands to its listeners, told apart by kind (TaskRunnable kind 1
 * sends kind 18 as event type 1033).
 */
package unnamed;

public final class PlayerEvent {
    public final int kind;

    public PlayerEvent(int kind) {
        this.kind = kind;
    }
}
