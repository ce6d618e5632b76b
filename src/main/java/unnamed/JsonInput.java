/*
 * A stream of JSON tokens being read: peek gives the next token's code (9 is null), nextNull and
 * nextString consume one value, getPath tells where the reader stands.
 */
package unnamed;

public interface JsonInput {
    int peek();

    void nextNull();

    String nextString();

    String getPath();
}
