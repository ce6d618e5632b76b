/*
 * Holds the event store's database provider for a task that runs against it.
 */
package unnamed;

public final class ProviderHolder {
    public final Object provider;

    public ProviderHolder(Object provider) {
        this.provider = provider;
    }
}
