/*
 * Builds the logging tag once, when the class is first initialized.
 */
package unnamed;

import androidx.work.Logger;

/** Log tag of the constraint tracking worker. */
public abstract class WorkerTags {
    public static final String TAG = Logger.tagWithPrefix("ConstraintTrkngWrkr");
}
