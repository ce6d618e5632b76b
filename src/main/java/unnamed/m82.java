/*
 * Holds the renderer (b) whose alpha a target-alpha listener sets.
 */
package unnamed;

public class m82 {
    public r82 b;
}
