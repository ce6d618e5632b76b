/*
 * Exception whose message constructor also passes the message to Coroutines.checkNotEmpty.
 */
package unnamed;

public final class DetailMessageException extends Exception {

  public DetailMessageException(String detailMessage) {
    super(detailMessage);
    Coroutines.checkNotEmpty(detailMessage, "Detail message must not be empty");
  }

  public DetailMessageException() {}

}
