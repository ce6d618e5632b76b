/*
 * Receives the semantics properties of one node: its focus state, long-click handler, help
 * text, text, and list of texts.
 */
package unnamed;

import java.util.List;

public interface le1 {
    void m(r7 focusState);

    void L(fs longClickHandler);

    void i(Object helpText);

    void D(x41 text);

    void t(List texts);
}
