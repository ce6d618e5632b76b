/*
 * Decides for each character whether it matches; apply does the same for a boxed Character.
 */
package unnamed;

public abstract class CharMatcher {
    public abstract boolean matches(char c);

    public abstract boolean apply(Object character);
}
