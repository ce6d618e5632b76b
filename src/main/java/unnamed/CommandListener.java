/*
 * Receives the custom session commands a legacy session controller forwards.
 */
package unnamed;

import androidx.media3.session.SessionCommand;

public interface CommandListener {
    void send(SessionCommand command);
}
