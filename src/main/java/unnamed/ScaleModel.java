/*
 * An observed scale value: notifyChanged tells its observers that value changed.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class ScaleModel {
    public float value;
    public final List<Runnable> observers = new ArrayList<>();

    public void notifyChanged(boolean immediate) {
        for (Runnable observer : new ArrayList<>(observers)) {
            observer.run();
        }
    }
}
