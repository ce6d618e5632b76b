/*
 * Where a fragment's views are looked up: findView by id, and whether there is a view at all.
 */
package unnamed;

import android.view.View;

public abstract class ContainerHost {
    public abstract View findView(int id);

    public abstract boolean hasView();
}
