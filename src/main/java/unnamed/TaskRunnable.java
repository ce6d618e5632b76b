/*
 * A single Runnable whose run() picks one of five unrelated actions by kind. It casts argument to
 * the type that action expects and uses target as the action's int parameter. A mismatched
 * argument type throws ClassCastException when the task runs.
 */
package unnamed;

import android.os.Looper;

import androidx.media3.common.util.Util;

import java.util.Arrays;

import livekit.org.webrtc.SurfaceTextureHelper;

public final class TaskRunnable implements Runnable {
	public final int kind;
	public final int target;
	public final Object argument;

	/**
	 * Always builds a kind 1 task for the given session and slot index.
	 */
	public TaskRunnable(PlayerSession session,
										int slotIndex, boolean unused) {
		this.kind = 1;
		this.argument = session;
		this.target = slotIndex;
	}

	public TaskRunnable(int target, int kind, Object argument) {
		this.kind = kind;
		this.argument = argument;
		this.target = target;
	}

	@Override
	public void run() {
		switch (this.kind) {
			case 0: {
				PlaybackController controller = (PlaybackController) ((ValueHolder) this.argument).value;
				String deviceSummary = Util.DEVICE_DEBUG_INFO;
				SerialCommandQueue queue = controller.player.commandQueue;
				ValueUpdate update = new ValueUpdate(this.target, 0);
				// Must run on the looper of the queue's handler; the pending count is raised
				// before the command is posted.
				Checks.checkState(Looper.myLooper() == ((HandlerHolder) queue.handler).handler.getLooper());
				queue.pendingCount++;
				queue.post(new QueuedCommand(queue, update, 5));
				Integer currentValue = (Integer) queue.currentValue;
				queue.apply(this.target);
				return;
			}
			case 1: {
				PlayerSession session = (PlayerSession) this.argument;
				EventDispatcher dispatcher = session.eventDispatcher;
				int slotIndex = session.slots[this.target].entry.index;
				dispatcher.dispatch(dispatcher.currentEventTime(), 1033, new PlayerEvent(18));
				return;
			}
			case 2: {
				ControllerHost host = (ControllerHost) this.argument;
				ArrayBackedSet activeIds = host.activeIds;
				activeIds.remove(this.target);
				host.pendingById.delete(this.target);
				ConnectionHandle connection = host.connection;
				// Once no ids remain active and the connection's channel state is below 5, a
				// HostTask is scheduled 500 ms later.
				if (connection != null && connection.channel.state() < 5 && activeIds.isEmpty()) {
					host.handler.postDelayed(new HostTask(host, 1), 500L);
				}
				return;
			}
			case 3: {
				int flags = this.target;
				SystemChannel channel = ((SystemUiVisibilityHandler) argument).plugin.platformChannel;
				// Bit 4 of the flags picks the payload: 6 has it set and sends false, while 2 does
				// not and sends true.
				if ((flags & 4) == 0) {
					((ChannelWrapper) channel.methodChannel).sendMessage("SystemChrome.systemUIChange", Arrays.asList(Boolean.TRUE), null);
				} else {
					((ChannelWrapper) channel.methodChannel).sendMessage("SystemChrome.systemUIChange", Arrays.asList(Boolean.FALSE), null);
				}
				return;
			}

			default:
				SurfaceTextureHelper.setFrameRotation((SurfaceTextureHelper) argument, this.target);
		}


}
	
	
	
	
	}
