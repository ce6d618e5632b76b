/*
 * Stands in for Play services' listener that is told when a service client cannot connect. Only the
 * type is needed: the one client made here is given none.
 */
package unnamed;

public interface ConnectionFailedListener {
}
