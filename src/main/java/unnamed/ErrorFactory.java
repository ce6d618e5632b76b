/*
 * Stands for one kind of error in ErrorCodeTable, named by its code number.
 */
package unnamed;

public final class ErrorFactory {
    public final int code;

    public ErrorFactory(int code) {
        this.code = code;
    }
}
