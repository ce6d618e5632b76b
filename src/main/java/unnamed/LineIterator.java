/*
 * hasNext finds the end of the next line lazily and caches it with its delimiter length, and next
 * returns that line and moves past the delimiter. Repeated hasNext calls do no extra scanning. A
 * trailing break yields a final empty line, and empty text yields one empty line.
 */
package unnamed;

import java.util.Iterator;

/** Iterates over the lines of a char sequence, split at "\n", "\r" and "\r\n". */
public final class LineIterator implements Iterator {
    
    public final CharSequence text;
    // 0: not computed, 1: next line ready, 2: done
    public int state;
    /**
     * Exclusive end index in text of the line that is ready.
     */
    public int lineEnd;
    // length of the delimiter after the current line, -1 after the last line
    public int nextStart;
    // start of the current line
    public int pos;
    
    public LineIterator(CharSequence text) {
        this.text = text;
    }

    @Override public boolean hasNext() {
        if (state != 0) {
            return state == 1;
        }
        // A negative delimiter length means the last line, which ran to the end of the text, has
        // already been returned.
        if (nextStart < 0) {
            state = 2;
            return false;
        }
        // Starts at 2 and drops to 1 unless the break is "\r" followed by "\n"; -1 marks text that
        // ended with no break. E.g. for "a\r\nb" the first line is "a" with length 2, then "b"
        // with -1.
        int delimiterLength = 2;
        int end = text.length();
        int index = pos;
        int length = text.length();
        while (true) {
            if (index >= length) {
                delimiterLength = -1;
                break;
            }
            char c = text.charAt(index);
            if (c != '\n' && c != '\r') {
                index++;
                continue;
            }
            if (c != '\r' || index + 1 >= text.length() || text.charAt(index + 1) != '\n') {
                delimiterLength = 1;
            }
            end = index;
            break;
        }
        state = 1;
        nextStart = delimiterLength;
        lineEnd = end;
        return true;
    }

    @Override public Object next() {
        if (!hasNext()) {
            ErrorUtils.noSuchElement();
            return null;
        }
        state = 0;
        int lineEnd = this.lineEnd;
        int start = pos;
        // Moves past the delimiter. After the last line this lands one before the end, but it is
        // never read, because hasNext then sees a negative nextStart.
        pos = lineEnd + nextStart;
        return text.subSequence(start, lineEnd).toString();
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
