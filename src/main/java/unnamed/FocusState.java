/*
 * The audio focus a player asked for; type 1 marks content that must pause rather than duck.
 */
package unnamed;

public final class FocusState {
    public final int type;

    public FocusState(int type) {
        this.type = type;
    }
}
