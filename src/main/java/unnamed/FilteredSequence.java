/*
 * A lazy sequence of the source elements for which the predicate answers sendWhen: true keeps the
 * matching elements, false drops them.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.sequences.Sequence;

public final class FilteredSequence implements Sequence<Object> {
    public final Sequence<?> source;
    public final boolean sendWhen;
    public final ObjectCallback predicate;

    public FilteredSequence(Sequence<?> source, boolean sendWhen, ObjectCallback predicate) {
        this.source = source;
        this.sendWhen = sendWhen;
        this.predicate = predicate;
    }

    @Override
    public Iterator<Object> iterator() {
        Iterator<?> iterator = source.iterator();
        return new Iterator<Object>() {
            // ready and nextItem hold one matched element between hasNext and next, so calling
            // hasNext again does not use up more source elements.
            private boolean ready;
            private Object nextItem;

            @Override
            public boolean hasNext() {
                while (!ready && iterator.hasNext()) {
                    Object item = iterator.next();
                    // An element is kept when the predicate's answer equals sendWhen: with
                    // sendWhen false, an element for which the predicate answers true is skipped.
                    if ((Boolean) predicate.invoke(item) == sendWhen) {
                        nextItem = item;
                        ready = true;
                    }
                }
                return ready;
            }

            @Override
            public Object next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                // Clearing ready makes the next hasNext search on from the source; each iterator()
                // call starts a fresh pass over the source.
                ready = false;
                return nextItem;
            }
        };
    }
}
