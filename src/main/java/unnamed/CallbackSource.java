/*
 * A value source with the callback it reports to.
 */
package unnamed;

public class CallbackSource {
    public Object callback;
}
