/*
 * A source of call results: load gives the stored CallResult (reloading it when asked), codeReader
 * the reader of the source's current status code, and queryRunnerProvider the QueryRunner that runs
 * queries against it.
 */
package unnamed;

public interface ResultRepository {
    Object load(boolean reload) throws Exception;

    CodeReader codeReader();

    InstanceProvider getQueryRunnerProvider();
}
