/*
 * The calling side of a controller's connection: the uid and pid it was made from.
 */
package unnamed;

public final class CallerInfo {
    public final int uid;
    public final int pid;

    public CallerInfo(int uid, int pid) {
        this.uid = uid;
        this.pid = pid;
    }
}
