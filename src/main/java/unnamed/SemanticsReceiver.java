/*
 * Receives the semantics properties of one node: its focus state, long-click handler, help
 * text, text, and list of texts.
 */
package unnamed;

import java.util.List;

public interface SemanticsReceiver {
    void setFocusState(NodeFocusState focusState);

    void setLongClickHandler(LongClickHandler longClickHandler);

    void setHelpText(Object helpText);

    void setText(NodeText text);

    void setTexts(List texts);
}
