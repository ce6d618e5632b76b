/*
 * Runnable posted with a kind and a target; kind 5 stops the ring settings' ringtone preview
 * (CallSettingsController.stopRingtone), which caps a preview's length.
 */
package unnamed;

public final class StopRingtoneTask implements Runnable {
    public final int kind;
    public final Object target;

    public StopRingtoneTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 5:
                ((CallSettingsController) target).stopRingtone();
                return;
        }
    }
}
