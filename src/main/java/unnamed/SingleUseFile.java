/*
 * Wraps a file so that takeFile returns it once, then null on every later call, tracked by
 * consumed.
 */
package unnamed;

import java.io.File;

public final class SingleUseFile extends FileHolder {

    public boolean consumed;

    public SingleUseFile(File file) {
        super(file);
    }

    // Hands out the file only on the first call
    @Override
    public final File takeFile() {
        if (consumed) return null;
        consumed = true;
        return file;
    }
}
