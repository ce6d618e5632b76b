/*
 * One choice shown in an ActionDialog: the selection it stands for, the value shown for it, and
 * its config, whose settings name the option (timeout) that a click turns off.
 */
package unnamed;

public final class ActionItem {
    public int selection;
    public String value;
    public Config config;

    public static final class Config {
        public Settings settings;
    }

    public static final class Settings {
        public int timeout;
    }
}
