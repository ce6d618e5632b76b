/*
 * Work an owner starts on a thread of its own. Kind 17 tidies an AppUpdater's updates folder at
 * start: a downloaded APK that is not newer than the installed app (it was installed, or it is
 * old) or that cannot be read as a package is deleted, since it can no longer be installed.
 */
package unnamed;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;

public final class StaleUpdateCleanupTask implements Runnable {
    public final int kind;
    public final Object owner;

    public StaleUpdateCleanupTask(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void run() {
        AppUpdater updater = (AppUpdater) owner;
        File[] files = updater.updatesDir.listFiles();
        if (files == null) {
            return;
        }
        try {
            PackageManager pm = updater.activity.getPackageManager();
            long installed = pm.getPackageInfo(updater.activity.getPackageName(), 0).getLongVersionCode();
            for (File file : files) {
                if (!file.getName().endsWith(".apk")) {
                    continue;
                }
                PackageInfo info = pm.getPackageArchiveInfo(file.getPath(), 0);
                if (info == null || info.getLongVersionCode() <= installed) {
                    file.delete();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The app itself is always installed; nothing is deleted without its version.
        }
    }
}
