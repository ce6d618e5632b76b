/*
 * A holder of up to three values, j, k and l, that a handler casts to what it needs: the app lock
 * handler reads its activity from j; a transport request keeps its URL, body and API key.
 */
package unnamed;

public final class u5 {
    public final Object j;
    public final Object k;
    public final Object l;

    public u5(Object j, Object k, Object l) {
        this.j = j;
        this.k = k;
        this.l = l;
    }
}
