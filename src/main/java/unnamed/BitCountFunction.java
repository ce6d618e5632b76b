/*
 * Unboxes the argument as an Integer, so null throws NullPointerException and any other type
 * throws ClassCastException.
 */
package unnamed;

import java.util.function.Function;

/**
 * Function that returns the number of one-bits of an integer.
 *
 * @see Integer#bitCount(int)
 */
public final class BitCountFunction implements Function {

  @Override
  public final Object apply(Object uInt32) {
    return Integer.bitCount((Integer) uInt32);
  }
}
