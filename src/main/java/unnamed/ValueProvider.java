/*
 * Gives the value that stands for a request.
 */
package unnamed;

public interface ValueProvider {
    Object getValue(ChatSoundPlayer request);
}
