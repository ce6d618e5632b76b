/*
 * The owner of a timed-message consumer: index is the index that each message is passed on with.
 */
package unnamed;

public class OutputIndexHolder {
    public int index;
}
