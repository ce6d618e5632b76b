package unnamed;

/**
 * Immutable value holding a token, its expiry timestamp and an int response code, where 0 means no
 * code.
 */
public final class TokenResult {

    public final String token;

    public final long tokenExpirationTimestamp;

    public final int responseCode;

    public TokenResult(long tokenExpirationTimestamp, String token, int responseCode) {
        this.token = token;
        this.tokenExpirationTimestamp = tokenExpirationTimestamp;
        this.responseCode = responseCode;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof TokenResult)) {
            return false;
        }
        TokenResult other = (TokenResult) o;
        // Tokens are compared null-safely, so two null tokens are equal.
        if (this.token == null ? other.token != null : !this.token.equals(other.token)) {
            return false;
        }
        if (this.tokenExpirationTimestamp != other.tokenExpirationTimestamp) {
            return false;
        }
        // A code of 0 matches only 0. Other codes are compared with EncodingUtils.valuesEqual.
        if (this.responseCode == 0 ? other.responseCode != 0 : !EncodingUtils.valuesEqual(this.responseCode, other.responseCode)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Uses multiply-by-1000003-and-xor hashing over the same three fields as equals, folding
        // the long's high and low halves together.
        long j = this.tokenExpirationTimestamp;
        int h = 1;
        h = (h * 1000003) ^ (this.token == null ? 0 : this.token.hashCode());
        h = (h * 1000003) ^ ((int) (j ^ (j >>> 32)));
        h = (h * 1000003) ^ (this.responseCode == 0 ? 0 : EncodingUtils.valueHash(this.responseCode));
        return h;
    }

    @Override
    public final String toString() {
        int code = this.responseCode;
        // Maps 1 to OK, 2 to BAD_CONFIG and 3 to AUTH_ERROR. Any other code, including 0, prints
        // as "null".
        String codeName = code != 1 ? code != 2 ? code != 3 ? "null" : "AUTH_ERROR" : "BAD_CONFIG" : "OK";
        return "TokenResult{token=" + this.token + ", tokenExpirationTimestamp=" + this.tokenExpirationTimestamp + ", responseCode=" + codeName + "}";
    }

    public static TokenResultBuilder builder() {
        TokenResultBuilder builder = new TokenResultBuilder();
        // The builder starts with expiry 0, so a result built without a timestamp has 0 rather
        // than an unset value.
        builder.tokenExpirationTimestamp = 0L;
        return builder;
    }
}
