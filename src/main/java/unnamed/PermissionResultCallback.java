/*
 * Callback that receives permission request results and returns a boolean.
 */
package unnamed;

public interface PermissionResultCallback {
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
