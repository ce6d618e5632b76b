/*
 * The controller a key request comes from, named by its package and user id.
 */
package unnamed;

public final class KeyTarget {
    public final String packageName;
    public final int uid;

    public KeyTarget(String packageName, int uid) {
        this.packageName = packageName;
        this.uid = uid;
    }
}
