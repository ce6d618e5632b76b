/*
 * The outcome of one transport request: the HTTP status code, the redirect URL (only for a
 * redirect) and how long the server asks to wait before the next request, in milliseconds.
 */
package unnamed;

import java.net.URL;

public final class TransportResponse {
    public final int code;
    public final URL redirectUrl;
    public final long nextRequestMillis;

    public TransportResponse(int code, URL redirectUrl, long nextRequestMillis) {
        this.code = code;
        this.redirectUrl = redirectUrl;
        this.nextRequestMillis = nextRequestMillis;
    }
}
