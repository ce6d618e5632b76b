/*
 * Tests ChannelWrapper on its own, with a DartMessenger and a DartSide that plays Dart. The first
 * test covers incoming calls: a success reply, a thrown exception turned into an error reply,
 * notImplemented, and the effect of removing the handler. The second test covers a call from Java
 * to Dart: the method and JSON arguments Dart receives, the reply Dart sends back, and a send
 * after Dart has gone.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import console.DartSide;
import io.flutter.embedding.engine.dart.DartMessenger;

/** Every channel job rests on ChannelWrapper: calls in, replies and errors out, calls to Dart. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ChannelWrapperTest {

    @Test
    public void handlerAnswersCallsAndThrownErrorsBecomeErrorReplies() {
        // The channel and the DartSide share one messenger, so calls made by the DartSide reach
        // this channel's handler.
        DartMessenger messenger = new DartMessenger();
        DartSide dart = new DartSide(messenger);
        ChannelWrapper channel = new ChannelWrapper(messenger, "test/channel");
        channel.setMessageHandler((call, result) -> {
            if (call.method.equals("echo")) {
                result.success(call.argument("value"));
            } else if (call.method.equals("fail")) {
                // The exception escapes the handler; the wrapper must turn it into an error reply
                // with code "error" and the exception message.
                throw new IllegalStateException("broken");
            } else {
                result.notImplemented();
            }
        });

        DartSide.Reply echo = dart.call("test/channel", "echo", Collections.singletonMap("value", 42L));
        assertEquals(42L, echo.value);
        DartSide.Reply failed = dart.call("test/channel", "fail", null);
        assertEquals("error", failed.errorCode);
        assertEquals("broken", failed.errorMessage);
        assertFalse(dart.call("test/channel", "other", null).implemented);

        // With the handler cleared, even echo comes back as not implemented instead of reaching
        // the old lambda.
        channel.setMessageHandler(null);
        assertFalse(dart.call("test/channel", "echo", null).implemented);
    }

    @Test
    public void callsToDartCarryMethodAndArgumentsAndGetTheReply() {
        DartMessenger messenger = new DartMessenger();
        DartSide dart = new DartSide(messenger);
        ChannelWrapper channel = new ChannelWrapper(messenger, "test/channel");
        List<Object> replies = new ArrayList<>();
        // The anonymous MethodResult records which callback fired, so the test can check that
        // Dart's reply arrived as success.
        channel.sendMessage("open", Collections.singletonMap("chat", "7"), new MethodResult() {
            @Override
            public void success(Object result) {
                replies.add("success");
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                replies.add(errorCode);
            }

            @Override
            public void notImplemented() {
                replies.add("notImplemented");
            }
        });
        assertEquals(Collections.singletonList("call test/channel open {\"chat\":\"7\"}"), dart.received);
        assertEquals(Collections.singletonList("success"), replies);

        // Once the messenger's dart is cleared, a send with null arguments and a null result must
        // not throw, and nothing new reaches received.
        messenger.dart = null;
        channel.sendMessage("open", null, null);
        assertTrue(dart.received.size() == 1);
    }
}
