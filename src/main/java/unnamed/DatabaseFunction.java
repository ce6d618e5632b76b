/*
 * A step that EventStore runs inside one database transaction; apply receives the database.
 */
package unnamed;

public interface DatabaseFunction {
    Object apply(Object database);
}
