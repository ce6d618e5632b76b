/*
 * The state of a loader as a loader manager dumps it.
 */
package unnamed;

public class Loader {
    public Object listener;
    public boolean started;
    public boolean contentChanged;
    public boolean abandoned;
    public boolean reset;
    public Object task;
    public Object cancellingTask;
}
