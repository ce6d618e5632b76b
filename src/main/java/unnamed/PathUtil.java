/*
 * Builds relative paths under the app's files directory: encodePath(42, "media/") is "media/42",
 * the per-account folder that holds the account's media files.
 */
package unnamed;

public final class PathUtil {
    private PathUtil() {
    }

    public static String encodePath(long id, String prefix) {
        return prefix + id;
    }
}
