/*
 * A flag that threads can read and set safely; flag holds the AtomicBoolean.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

public final class AtomicFlag {
    public final AtomicBoolean flag;

    public AtomicFlag(boolean initial) {
        this.flag = new AtomicBoolean(initial);
    }
}
