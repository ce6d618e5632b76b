/*
 * Accessibility delegate for a RecyclerView that forwards each callback to a per-view delegate
 * from a weak map when one is present. Otherwise it falls back to default handling, which is
 * this.delegate in some methods and the superclass in others. Node info and actions first check
 * recyclerView.hasPendingAdapterUpdates() and whether a layout manager exists. If either check fails, only default
 * handling runs and the layout manager and item delegates are never consulted.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

import androidx.recyclerview.widget.RecyclerView;

import java.util.WeakHashMap;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityNodeProviderCompat;

public final class RecyclerViewAccessibilityDelegate extends AccessibilityDelegateCompat {
    public final RecyclerViewContainer adapter;
    /**
     * Keys are held weakly, so the entry for a view goes away once the view is no longer
     * reachable; a view with no entry gets default handling.
     */
    public final WeakHashMap delegates = new WeakHashMap();

    public RecyclerViewAccessibilityDelegate(RecyclerViewContainer container) {
        this.adapter = container;
    }

    @Override
    public final boolean dispatchPopulateAccessibilityEvent(View view, AccessibilityEvent event) {
        AccessibilityDelegateCompat itemDelegate = (AccessibilityDelegateCompat) this.delegates.get(view);
        // The fallback here is this.delegate directly, not the superclass method.
        return itemDelegate != null ? itemDelegate.dispatchPopulateAccessibilityEvent(view, event) : this.delegate.dispatchPopulateAccessibilityEvent(view, event);
    }

    @Override
    public final AccessibilityNodeProviderCompat getAccessibilityNodeProvider(View view) {
        AccessibilityDelegateCompat itemDelegate = (AccessibilityDelegateCompat) this.delegates.get(view);
        return itemDelegate != null ? itemDelegate.getAccessibilityNodeProvider(view) : super.getAccessibilityNodeProvider(view);
    }

    @Override
    public final void onInitializeAccessibilityEvent(View view, AccessibilityEvent event) {
        AccessibilityDelegateCompat itemDelegate = (AccessibilityDelegateCompat) this.delegates.get(view);
        if (itemDelegate != null) {
            itemDelegate.onInitializeAccessibilityEvent(view, event);
        } else {
            super.onInitializeAccessibilityEvent(view, event);
        }
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfoCompat nodeInfo) {
        RecyclerView recyclerView = this.adapter.recyclerView;
        // When hasPendingAdapterUpdates() is true or there is no layout manager, the layout manager and the item delegate
        // are both skipped.
        if (recyclerView.hasPendingAdapterUpdates() || recyclerView.getLayoutManager() == null) {
            // The default delegate receives the wrapped platform node (nodeInfo.info) rather than
            // the compat wrapper.
            this.delegate.onInitializeAccessibilityNodeInfo(view, nodeInfo.unwrap());
            return;
        }
        // The layout manager fills the node first; the item delegate or the default then works on
        // that already-filled node.
        recyclerView.getLayoutManager().onInitializeAccessibilityNodeInfoForItem(recyclerView.new Recycler(), new RecyclerView.State(), view, nodeInfo);
        AccessibilityDelegateCompat itemDelegate = (AccessibilityDelegateCompat) this.delegates.get(view);
        if (itemDelegate != null) {
            itemDelegate.onInitializeAccessibilityNodeInfo(view, nodeInfo);
        } else {
            this.delegate.onInitializeAccessibilityNodeInfo(view, nodeInfo.unwrap());
        }
    }

    @Override
    public final void onPopulateAccessibilityEvent(View view, AccessibilityEvent event) {
        AccessibilityDelegateCompat itemDelegate = (AccessibilityDelegateCompat) this.delegates.get(view);
        if (itemDelegate != null) {
            itemDelegate.onPopulateAccessibilityEvent(view, event);
        } else {
            super.onPopulateAccessibilityEvent(view, event);
        }
    }

    @Override
    public final boolean onRequestSendAccessibilityEvent(ViewGroup viewGroup, View view, AccessibilityEvent event) {
        // The lookup here is keyed by the parent viewGroup, not by the child view that sent the
        // event.
        AccessibilityDelegateCompat itemDelegate = (AccessibilityDelegateCompat) this.delegates.get(viewGroup);
        return itemDelegate != null ? itemDelegate.onRequestSendAccessibilityEvent(viewGroup, view, event) : this.delegate.onRequestSendAccessibilityEvent(viewGroup, view, event);
    }

    @Override
    public final boolean performAccessibilityAction(View view, int action, Bundle bundle) {
        RecyclerView recyclerView = this.adapter.recyclerView;
        if (!recyclerView.hasPendingAdapterUpdates() && recyclerView.getLayoutManager() != null) {
            AccessibilityDelegateCompat itemDelegate = (AccessibilityDelegateCompat) this.delegates.get(view);
            // Returns true as soon as the item delegate, or the superclass when there is none,
            // handles the action.
            if (itemDelegate != null ? itemDelegate.performAccessibilityAction(view, action, bundle) : super.performAccessibilityAction(view, action, bundle)) {
                return true;
            }
            return false;
        }
        // The same guard as for node info: with hasPendingAdapterUpdates() true or no layout manager, only the superclass
        // handles the action.
        return super.performAccessibilityAction(view, action, bundle);
    }

    @Override
    public final void sendAccessibilityEvent(View view, int eventType) {
        // The same pattern as the other callbacks: use the item delegate when registered,
        // otherwise the superclass method.
        AccessibilityDelegateCompat itemDelegate = (AccessibilityDelegateCompat) this.delegates.get(view);
        if (itemDelegate != null) {
            itemDelegate.sendAccessibilityEvent(view, eventType);
        } else {
            super.sendAccessibilityEvent(view, eventType);
        }
    }

    @Override
    public final void sendAccessibilityEventUnchecked(View view, AccessibilityEvent event) {
        AccessibilityDelegateCompat itemDelegate = (AccessibilityDelegateCompat) this.delegates.get(view);
        if (itemDelegate != null) {
            itemDelegate.sendAccessibilityEventUnchecked(view, event);
        } else {
            super.sendAccessibilityEventUnchecked(view, event);
        }
    }
}
