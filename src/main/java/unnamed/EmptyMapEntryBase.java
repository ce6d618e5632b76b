/*
 * Abstract base that calls the BaseServiceClient constructor with null or zero for every argument.
 */
package unnamed;

public abstract class EmptyMapEntryBase extends BaseServiceClient {
    protected EmptyMapEntryBase() {
        super(null, null, 0, null, null, null);
    }
}
