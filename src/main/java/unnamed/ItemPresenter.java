/*
 * Presents indexed items through its host's sink.
 */
package unnamed;

public final class ItemPresenter {
    public final ItemHost host;

    public ItemPresenter(ItemHost host) {
        this.host = host;
    }
}
