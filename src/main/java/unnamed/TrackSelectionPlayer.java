/*
 * The player an ActionClickListener sends its selection request to. isSdkAtLeast tells whether
 * the device runs at least the given API level; getFactory gives the current request to build the
 * next one from, and send makes a built request the current one.
 */
package unnamed;

import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;

public class TrackSelectionPlayer {
    private SelectionParams params = new SelectionParams(new ArrayList(), new HashMap<>());

    public boolean isSdkAtLeast(int level) {
        return Build.VERSION.SDK_INT >= level;
    }

    public SelectionParams getFactory() {
        return params;
    }

    public void send(SelectionParams params) {
        this.params = params;
    }
}
