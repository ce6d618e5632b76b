/*
 * A key object handed from one part of the code to another: bimap builders take it as a map key
 * and listener actions carry it as the listener they act for. It compares by identity.
 */
package unnamed;

public class MapKey {
}
