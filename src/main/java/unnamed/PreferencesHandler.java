/*
 * The handler that PreferenceKeyChecker is built with, for the preferences it finds.
 */
package unnamed;

public interface PreferencesHandler {
}
