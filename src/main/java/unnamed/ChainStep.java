/*
 * A step that continues a chain after its message was scheduled. Kind 0, the only one used, ends
 * the chain: it gives back CompletedValue.EMPTY.
 */
package unnamed;

public final class ChainStep implements Advancer {
    public final int kind;

    public ChainStep(int kind) {
        this.kind = kind;
    }

    @Override
    public Object advance(ChainState chain, ChainContext cancellation, int offset) {
        return CompletedValue.EMPTY;
    }
}
