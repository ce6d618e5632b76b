/*
 * One loader of a loader manager with the callbacks it reports to, its last data and how many
 * observers are active.
 */
package unnamed;

public final class LoaderInfo {
    public Loader loader;
    public LoaderResult callbacks;
    public Object data = LiveValue.NOT_SET;
    public int activeObservers;
}
