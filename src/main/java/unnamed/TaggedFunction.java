/*
 * A query over the event store chosen by kind; kind 28 reads every stored log event. The database
 * provider runs it (DatabaseProvider.query).
 */
package unnamed;

public final class TaggedFunction {
    public final int kind;

    public TaggedFunction(int kind) {
        this.kind = kind;
    }
}
