/*
 * A unit of work run inside a guarded (transactional) section; its result is handed back.
 */
package unnamed;

public interface Deliverer {

    Object runTask();
}
