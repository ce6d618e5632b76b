/*
 * Provides NO_VALUE, one shared SentinelValue built with -1.
 */
package unnamed;

public final class SentinelValue extends SentinelBase
{
    public static final SentinelValue NO_VALUE = new SentinelValue(-1);

    public SentinelValue(int i)
    {
        super(i);
    }

}
