/*
 * Static list helpers; build finishes a ResultList that a caller filled and hands it back for
 * reading. Subclasses add further static helpers.
 */
package unnamed;

public class ListBuilder {
    public static ResultList build(ResultList list) {
        return list;
    }
}
