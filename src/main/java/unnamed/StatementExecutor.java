/*
 * Extends StatementBase with an insert call that returns a long and an update/delete call that
 * returns an int.
 */
package unnamed;

public interface StatementExecutor extends StatementBase {

    long executeInsert();

    int executeUpdateDelete();
}
