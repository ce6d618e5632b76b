/*
 * Identifies a media session to its controllers. It compares by identity.
 */
package unnamed;

public final class SessionKey {
}
