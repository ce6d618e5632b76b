/*
 * A fragment as its view lookup sees it.
 */
package unnamed;

public class BaseFragment {
}
