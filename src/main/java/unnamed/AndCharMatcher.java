/*
 * Char matcher that accepts a character only when both wrapped matchers accept it; the second is
 * asked only when the first matched.
 */
package unnamed;

public final class AndCharMatcher extends CharMatcher {
    public final CharMatcher first;
    public final CharMatcher second;

    public AndCharMatcher(CharMatcher first, CharMatcher second) {
        this.first = first;
        // Null check.
        second.getClass();
        this.second = second;
    }

    @Override
    public final boolean apply(Object obj) {
        // The argument must be a Character: it is unboxed, and any other type throws
        // ClassCastException.
        return matches(((Character) obj).charValue());
    }

    @Override
    public final boolean matches(char c) {
        return this.first.matches(c) && this.second.matches(c);
    }

    @Override
    public final String toString() {
        return "CharMatcher.and(" + this.first + ", " + this.second + ')';
    }
}
