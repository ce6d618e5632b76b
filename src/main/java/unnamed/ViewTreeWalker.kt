/*
 * Lazily yields the root view, then, for a ViewGroup, its descendants through ViewTreeIterator.
 */
package unnamed

import android.view.View
import android.view.ViewGroup

class ViewTreeWalker(private val root: View) {
    val views: Sequence<View> = sequence {
        yield(root)
        if (root is ViewGroup) {
            yieldAll(ViewTreeIterator(ViewGroupChildren(1, root)))
        }
    }
}
