/*
 * Stand-in for the device maker's window extensions library (androidx.window.extensions, not
 * served): the layout information a WindowLayoutComponent hands to its listeners.
 */
package androidx.window.extensions.layout;

public class WindowLayoutInfo {
}
