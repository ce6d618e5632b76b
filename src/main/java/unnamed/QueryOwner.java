/*
 * The database side that owns a QueryLoggingCursorFactory: its logger hears of every query run.
 */
package unnamed;

public final class QueryOwner {
    public final QueryLogger logger;

    public QueryOwner(QueryLogger logger) {
        this.logger = logger;
    }
}
