/*
 * Exposes a StateHolder to code that only needs read access to it.
 */
package unnamed;

public interface StateHolderProvider {

    StateHolder getState();
}
