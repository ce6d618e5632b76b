/*
 * Checks on custom command actions: a command may be sent for an action that names one (not null
 * or empty) even when the session did not advertise it.
 */
package unnamed;

public final class Validators {
    private Validators() {
    }

    public static boolean isValid(String action) {
        return action != null && !action.isEmpty();
    }
}
