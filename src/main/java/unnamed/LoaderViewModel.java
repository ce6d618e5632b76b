/*
 * The view model that keeps a loader manager's loaders by id across configuration changes.
 */
package unnamed;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public final class LoaderViewModel extends ViewModel {
    public static final ViewModelProvider.Factory FACTORY = new ViewModelProvider.Factory() {
        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(Class<T> modelClass) {
            return (T) new LoaderViewModel();
        }
    };

    public final Loaders loaders = new Loaders();

    /* The loaders by id: keys[i] holds the id of values[i], for i below size. */
    public static final class Loaders {
        public int size;
        public int[] keys = new int[0];
        public Object[] values = new Object[0];
    }
}
