/*
 * Collects the parts of a TokenResult before it is built; TokenResult.builder starts the expiry at 0.
 */
package unnamed;

public final class TokenResultBuilder {
    public long tokenExpirationTimestamp;
}
