/*
 * Adapts a platform View.AccessibilityDelegate to compat types. Nearly every method forwards to
 * the wrapped delegate, unwrapping NodeInfoHolder or wrapping the node provider on the way. The
 * no-argument constructor shares one default platform delegate. performAccessibilityAction adds a
 * fallback for clickable spans, looked up by id in a view tag of weak references, and clicks a
 * span only while it still appears in the view's current accessibility text.
 */
package unnamed;

import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

import top.normetix.app.R;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityNodeProviderCompat;

public class AccessibilityDelegateCompat {
    public static final View.AccessibilityDelegate DEFAULT_DELEGATE = new View.AccessibilityDelegate();
    public final View.AccessibilityDelegate delegate;
    public final DelegateBridge bridge;

    public AccessibilityDelegateCompat(View.AccessibilityDelegate delegate) {
        this.delegate = delegate;
        // The bridge receives this instance during construction, after delegate has been assigned.
        this.bridge = new DelegateBridge(this);
    }

    public AccessibilityDelegateCompat() {
        this(DEFAULT_DELEGATE);
    }

    public boolean dispatchPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
        return this.delegate.dispatchPopulateAccessibilityEvent(host, event);
    }

    public AccessibilityNodeProviderCompat getAccessibilityNodeProvider(View host) {
        AccessibilityNodeProvider provider = this.delegate.getAccessibilityNodeProvider(host);
        // A null platform provider yields null rather than an empty holder; otherwise it is
        // wrapped in an AccessibilityNodeProviderCompat.
        if (provider != null) {
            return new AccessibilityNodeProviderCompat(provider);
        }
        return null;
    }

    public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        this.delegate.onInitializeAccessibilityEvent(host, event);
    }

    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        this.delegate.onInitializeAccessibilityNodeInfo(host, info.unwrap());
    }

    public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
        this.delegate.onPopulateAccessibilityEvent(host, event);
    }

    public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
        return this.delegate.onRequestSendAccessibilityEvent(host, child, event);
    }

    public boolean performAccessibilityAction(View host, int action, Bundle args) {
        // When the actions tag is absent an empty list stands in, so the scan below does nothing.
        List list = (List) host.getTag(R.id.tag_accessibility_actions);
        if (list == null) {
            list = Collections.emptyList();
        }
        // Scans for the matching custom action; the position found is not used.
        for (int i = 0; i < list.size()
                && ((AccessibilityNodeInfoCompat.AccessibilityActionCompat) list.get(i)).getId() != action; i++) {
        }

        boolean performed = this.delegate.performAccessibilityAction(host, action, args);
        // The span fallback runs only when the platform delegate did not handle the action, the
        // action is the clickable-span id and arguments are present; otherwise the platform result
        // is returned.
        if (!performed && action == R.id.accessibility_action_clickable_span && args != null) {
            // A missing id argument reads as -1, which finds no span unless that key was stored in
            // the array.
            int spanId = args.getInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", -1);
            SparseArray spans = (SparseArray) host.getTag(R.id.tag_accessibility_clickable_spans);
            if (spans != null) {
                // The weak reference may be cleared once the span is collected, and then nothing
                // is clicked.
                Reference reference = (WeakReference) spans.get(spanId);
                if (reference != null) {
                    ClickableSpan span = (ClickableSpan) reference.get();
                    if (span != null) {
                        // The span is clicked only while it is still part of the view's text.
                        CharSequence text = host.createAccessibilityNodeInfo().getText();
                        ClickableSpan[] textSpans;
                        if (text instanceof Spanned) {
                            textSpans = ((Spanned) text).getSpans(0, text.length(), ClickableSpan.class);
                        } else {
                            textSpans = null;
                        }
                        for (int k = 0; textSpans != null && k < textSpans.length; k++) {
                            if (span.equals(textSpans[k])) {
                                span.onClick(host);
                                return true;
                            }
                        }
                    }
                }
            }
            // Once inside the fallback, false is returned whenever no span was clicked.
            return false;
        }
        return performed;
    }

    public void sendAccessibilityEvent(View host, int eventType) {
        this.delegate.sendAccessibilityEvent(host, eventType);
    }

    public void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event) {
        this.delegate.sendAccessibilityEventUnchecked(host, event);
    }
}
