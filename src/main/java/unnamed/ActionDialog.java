/*
 * The dialog an ActionClickListener acts for: its mode (0 writes the chosen value as the editor's
 * second label), the editor whose form holds the labels, and the host whose popup is dismissed.
 */
package unnamed;

import android.widget.PopupWindow;

public final class ActionDialog {
    public int mode;
    public Editor editor;
    public Host host;

    /** The editor that shows the labels of its form. */
    public static final class Editor {
        public Form form;
    }

    /** Label texts, one per row. */
    public static final class Form {
        public String[] labels;
    }

    /** The view that shows the dialog as a popup. */
    public static final class Host {
        public PopupWindow dialog;
    }
}
