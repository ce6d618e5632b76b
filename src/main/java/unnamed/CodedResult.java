/*
 * The rows of a query with their hash and the source's status code.
 */
package unnamed;

import java.util.List;

public final class CodedResult {
    public final int hash;
    public final int code;
    public final List rows;

    public CodedResult(int hash, int code, List rows) {
        this.hash = hash;
        this.code = code;
        this.rows = rows;
    }
}
