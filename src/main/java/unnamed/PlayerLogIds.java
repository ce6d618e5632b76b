/*
 * A player's ids for platform logging: the log session the metrics listener's id is written to.
 */
package unnamed;

public final class PlayerLogIds {
    public final LogSessionRef logSession = new LogSessionRef();
}
