/*
 * A holder of up to three values, first, second and third, that a handler casts to what it needs: the app lock
 * handler reads its activity from first; a transport request keeps its URL, body and API key.
 */
package unnamed;

public final class ValueTriple {
    public final Object first;
    public final Object second;
    public final Object third;

    public ValueTriple(Object first, Object second, Object third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
