/*
 * A media session as its controller tasks see it: the key it sends with every call and the
 * current player info.
 */
package unnamed;

public final class SessionImpl {
    public final SessionKey sessionKey = new SessionKey();
    public Object playerInfo;

    public Object getPlayerInfo() {
        return playerInfo;
    }
}
