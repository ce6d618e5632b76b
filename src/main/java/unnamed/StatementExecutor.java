/*
 * Extends SupportSQLiteProgram with an insert call that returns a long and an update/delete call that
 * returns an int.
 */
package unnamed;

import androidx.sqlite.db.SupportSQLiteProgram;

public interface StatementExecutor extends SupportSQLiteProgram {

    long executeInsert();

    int executeUpdateDelete();
}
