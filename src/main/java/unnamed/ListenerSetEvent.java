/*
 * An event of a listener set, emitted with its two values and an int flag (media3's listener-set
 * event role, not the Flutter event sink).
 */
package unnamed;

public interface ListenerSetEvent {
    void emit(Object first, Object second, int flag);
}
