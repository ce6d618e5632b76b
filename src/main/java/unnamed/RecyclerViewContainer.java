/*
 * Holds the RecyclerView whose accessibility a RecyclerViewAccessibilityDelegate serves.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

public final class RecyclerViewContainer {
    public final RecyclerView recyclerView;

    public RecyclerViewContainer(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }
}
