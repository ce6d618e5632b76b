/*
 * Holds the renderer whose alpha a target-alpha listener sets.
 */
package unnamed;

public class AlphaRendererHolder {
    public AlphaRenderer renderer;
}
