/*
 * The owner of a timed-message consumer: I is the index that each message is passed on with.
 */
package unnamed;

public class ve0 {
    public int I;
}
