/*
 * Releases what a pending task holds once the task is done.
 */
package unnamed;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public interface Disposer extends OnCompleteListener {

    void dispose(Task task);

    @Override
    default void onComplete(Task task) {
        dispose(task);
    }
}
