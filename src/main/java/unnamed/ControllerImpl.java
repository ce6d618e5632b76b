/*
 * A media controller connected to a session: stub is its own binder, which the session answers.
 */
package unnamed;

import androidx.media3.session.IMediaController;

public final class ControllerImpl {
    public final IMediaController stub;

    public ControllerImpl(IMediaController stub) {
        this.stub = stub;
    }
}
