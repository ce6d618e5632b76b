/*
 * A lazy sequence that maps each element of the source sequence through the transformer as it is
 * iterated.
 */
package unnamed;

import java.util.Iterator;

import kotlin.sequences.Sequence;

public final class TransformedSequence implements Sequence<Object> {
    public final Sequence<?> source;
    public final ObjectCallback transformer;
    public final int kind;

    public TransformedSequence(Sequence<?> source, ObjectCallback transformer, int kind) {
        this.source = source;
        this.transformer = transformer;
        this.kind = kind;
    }

    @Override
    public Iterator<Object> iterator() {
        Iterator<?> iterator = source.iterator();
        return new Iterator<Object>() {
            @Override
            public boolean hasNext() {
                return iterator.hasNext();
            }

            @Override
            public Object next() {
                return transformer.invoke(iterator.next());
            }
        };
    }
}
