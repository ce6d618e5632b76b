/*
 * Holds a fixed array of eight attribute resource ids and an empty array.
 */
package unnamed;

public abstract class ResourceIds {
    public static final int[] ATTRIBUTE_IDS = new int[]{2130968728, 2130968729, 2130968730, 2130968731, 2130968732, 2130968733, 2130968734, 2130968735};
    public static final int[] EMPTY_IDS = new int[]{};
}
