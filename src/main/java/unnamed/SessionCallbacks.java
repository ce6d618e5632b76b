/*
 * The callbacks of a messaging session, kept in one static slot.
 */
package unnamed;

public interface SessionCallbacks {
}
