/*
 * One query for a QueryRunner or one read for StoreConnection.readScope: its kind and its argument
 * (null when it takes none).
 */
package unnamed;

public final class QueryBlock {
    public final int kind;
    public final Object argument;

    public QueryBlock(int kind, Object argument) {
        this.kind = kind;
        this.argument = argument;
    }
}
