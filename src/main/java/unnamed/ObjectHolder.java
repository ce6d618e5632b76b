/*
 * Holds one value with an integer kind and returns that value unchanged from getValue, whatever
 * request is passed; accept ignores its argument.
 */
package unnamed;

public final class ObjectHolder implements ValueProvider, ResultConsumer {
  public final int kind;
  public final Object value;

  /**
   * The owner and reference arguments are not stored, and kind is always 2 here.
   */
  public ObjectHolder(Owner owner, Object value, long reference) {
    this.kind = 2;
    this.value = value;
  }

  @Override
  public void accept(Object object) {
    // Nothing to do.
  }

  @Override
  public Object getValue(ChatSoundPlayer request) {
    int kind = this.kind;
    return this.value;
  }

  public ObjectHolder(int kind, Object value) {
    this.kind = kind;
    this.value = value;
  }
}
