/*
 * Stands in for Play services' connection callbacks of a service client. Only the type is needed:
 * the one client made here is given none, and with no Play services process nothing would call it.
 */
package unnamed;

public interface ConnectionCallbacks {
}
