/*
 * Drives the main activity through example.Host. Host launches the activity with an optional
 * intent action and data URI, then plays a JSON array of steps such as "call", "listen", "cancel",
 * "newIntent", "back" and "destroy". It returns the transcript as lines beginning with "reply",
 * "event" or "notImplemented". Each test launches its own host and asserts on that transcript.
 * Together the tests check plugin registration at start, how a deep link reaches Dart by reply or
 * by event, back-press routing to a listening util_event stream, and a teardown that raises
 * nothing.
 */
package com.welvefen.menyoufactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import example.Host;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String UTIL = "com.welvefen.menyoufactory/util_method";
    private static final String EVENT = "com.welvefen.menyoufactory/util_event";

    /** The util event sent in these lines, decoded from the JSON string Dart receives. */
    private static String event(List<String> out) {
        for (String line : out) {
            if (line.startsWith("event " + EVENT + " ")) {
                // Skips "event ", the channel name and one more space, which is seven characters
                // beyond EVENT, and parses the rest as a JSON string literal. Its contents are
                // JSON again, so they are parsed a second time and reserialised, and the
                // assertions compare compact JSON.
                String sent = JsonParser.parseString(line.substring(EVENT.length() + 7)).getAsString();
                return JsonParser.parseString(sent).toString();
            }
        }
        // Only the first matching event is used. Null means no util event was sent, and the
        // cancelled case in the back-press test depends on that.
        return null;
    }

    @Test
    public void startRegistersEveryPlugin() {
        Host host = Host.launch(null, null);
        // The baidumap register call carries its own args. The unknown "nope" on the util channel
        // must be answered with notImplemented, not with an error.
        List<String> out = host.run("[{\"call\":\"com.welvefen.nim_flutter/register\",\"method\":\"register\"},"
                + "{\"call\":\"com.welvefen.baidumap_flutter/register\",\"method\":\"register\",\"args\":{\"bundleName\":\"com.welvefen.menyoufactory\",\"baiduKey\":\"k\",\"serviceId\":123456}},"
                + "{\"call\":\"" + UTIL + "\",\"method\":\"nope\"}]");
        assertTrue(out.contains("reply com.welvefen.nim_flutter/register register true"));
        assertTrue(out.contains("reply com.welvefen.baidumap_flutter/register register true"));
        assertTrue(out.contains("notImplemented " + UTIL + " nope"));
        // The webview method handler and view factory are looked up on the engine directly; they
        // are present after start even though no step uses them.
        assertTrue(host.engine().getDartExecutor().getMethodCallHandler("com.laser.webview/web_method") != null);
        assertTrue(host.engine().getPlatformViewRegistry().getFactory("plugins.flutter.io/webview") != null);
    }

    @Test
    public void coldDeepLinkIsReadOnce() {
        Host host = Host.launch("android.intent.action.VIEW", "menyoufactory://open/page?id=7");
        List<String> out = host.run("[{\"listen\":\"" + EVENT + "\"},{\"call\":\"" + UTIL + "\",\"method\":\"checkUrlScheme\"},"
                + "{\"call\":\"" + UTIL + "\",\"method\":\"checkUrlScheme\"}]");
        assertEquals("{\"eventType\":0,\"data\":\"menyoufactory://page?id=7\"}", event(out));
        assertTrue(out.contains("reply " + UTIL + " checkUrlScheme \"menyoufactory://page?id=7\""));
        // The second checkUrlScheme, which is the transcript's last line, answers null, so the
        // launch link is handed out once.
        assertTrue(out.get(out.size() - 1).equals("reply " + UTIL + " checkUrlScheme null"));
    }

    @Test
    public void clearUrlSchemeDropsTheLinkAndPlainLaunchHasNone() {
        Host host = Host.launch("android.intent.action.VIEW", "menyoufactory://open/page?id=7");
        List<String> out = host.run("[{\"call\":\"" + UTIL + "\",\"method\":\"clearUrlScheme\"},{\"call\":\"" + UTIL + "\",\"method\":\"checkUrlScheme\"}]");
        assertTrue(out.contains("reply " + UTIL + " clearUrlScheme true"));
        assertTrue(out.contains("reply " + UTIL + " checkUrlScheme null"));
        // A launch with no intent action and no data has no link to report.
        out = Host.launch(null, null).run("[{\"call\":\"" + UTIL + "\",\"method\":\"checkUrlScheme\"}]");
        assertTrue(out.contains("reply " + UTIL + " checkUrlScheme null"));
    }

    @Test
    public void warmDeepLinkIsSentAsEvent() {
        Host host = Host.launch(null, null);
        // A newIntent step while the app is running delivers the link only as an event, with the
        // same "open" segment dropped.
        List<String> out = host.run("[{\"listen\":\"" + EVENT + "\"},{\"newIntent\":{\"action\":\"android.intent.action.VIEW\",\"data\":\"menyoufactory://open/order?no=1\"}}]");
        assertEquals("{\"eventType\":0,\"data\":\"menyoufactory://order?no=1\"}", event(out));
    }

    @Test
    public void backPressGoesToFlutterWhileListened() {
        Host host = Host.launch(null, null);
        List<String> out = host.run("[{\"listen\":\"" + EVENT + "\"},{\"back\":true}]");
        // While the stream is listened to, a back press becomes eventType 1 with empty data, and
        // the activity stays open.
        assertEquals("{\"eventType\":1,\"data\":\"\"}", event(out));
        assertFalse(host.main().isFinishing());

        Host plain = Host.launch(null, null);
        plain.run("[{\"back\":true}]");
        assertTrue(plain.main().isFinishing());

        Host cancelled = Host.launch(null, null);
        // Cancelling the stream restores the default: no event is sent and the activity finishes,
        // as it does with no listener at all.
        out = cancelled.run("[{\"listen\":\"" + EVENT + "\"},{\"cancel\":\"" + EVENT + "\"},{\"back\":true}]");
        assertEquals(null, event(out));
        assertTrue(cancelled.main().isFinishing());
    }

    @Test
    public void destroyStopsTraceAndLocationQuietly() {
        Host host = Host.launch(null, null);
        List<String> out = host.run("[{\"destroy\":true}]");
        assertTrue(host.main().isDestroyed());
        for (String line : out) {
            // Teardown must leave no transcript line that starts with "exception".
            assertFalse(line, line.startsWith("exception"));
        }
    }
}
