/*
 * Runs one QueryBlock against a source and gives the rows it found, or null.
 */
package unnamed;

import java.util.List;

public interface QueryRunner {
    List execute(QueryBlock block);
}
