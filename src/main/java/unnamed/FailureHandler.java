/*
 * A coroutine whose failure hook passes every error, with its context, to ErrorReporting.fail and
 * then reports the failure as handled.
 */
package unnamed;

public class FailureHandler extends CoroutineBase {

    @Override
    public final boolean onFailure(Throwable error) {
        ErrorReporting.fail(context, error);
        return true;
    }

    public FailureHandler(JobContext owner, boolean flag) {
        super(owner, flag);
    }
}
