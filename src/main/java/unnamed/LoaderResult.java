/*
 * The callbacks of a loader, with whether data has been delivered to them.
 */
package unnamed;

public class LoaderResult {
    public boolean deliveredData;
}
