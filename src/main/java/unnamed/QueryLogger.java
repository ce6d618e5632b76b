/*
 * Hears of each query that a database runs.
 */
package unnamed;

public interface QueryLogger {
    void log(QueryEvent event);
}
