/*
 * Exposes the owner's view-model store to code that only needs read access to it.
 */
package unnamed;

import androidx.lifecycle.ViewModelStore;

public interface StateHolderProvider {

    ViewModelStore getState();
}
