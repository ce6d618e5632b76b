/*
 * Carries a finished list of media items to a controller.
 */
package unnamed;

import java.util.List;

public final class BundleListWrapper {
    public final List list;

    public BundleListWrapper(List list) {
        this.list = list;
    }
}
