/*
 * Tests the location plugin over its method channel M and event channel E through Host. Each test
 * first sends the register call, then scripts fixes, listeners and device states. Replies and
 * events come out as lines carrying a JSON string, which json() unwraps. count() tallies lines by
 * prefix, and log() reads the plugin's log file to check what was written.
 */
package com.welvefen.baidumap_flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

import example.Host;

@RunWith(RobolectricTestRunner.class)
public class BaiduMapLocationTest {
    static final String M = "com.welvefen.baidumap_flutter/baidumap_location_method";
    static final String E = "com.welvefen.baidumap_flutter/baidumap_location_event";
    static final String REGISTER = "{\"call\":\"com.welvefen.baidumap_flutter/register\",\"method\":\"register\","
            + "\"args\":{\"bundleName\":\"com.welvefen.menyoufactory\",\"baiduKey\":\"k\",\"serviceId\":7}}";
    /**
     * Base fix time in milliseconds; later fixes are offsets from it, such as T + 5000 for five
     * seconds later.
     */
    static final long T = 1700000000000L;
    // 瑞金医院 in the places data; 东京塔 abroad
    static final double LAT = 31.2117, LNG = 121.4689;

    /**
     * Builds one call step; a null args leaves the args key out entirely.
     */
    static String call(String ch, String method, String args) {
        return "{\"call\":\"" + ch + "\",\"method\":\"" + method + "\"" + (args == null ? "" : ",\"args\":" + args) + "}";
    }

    /**
     * Locale.US keeps the decimal point a dot whatever the default locale is, so the step stays
     * valid JSON; accuracy 12 and altitude 30 are fixed.
     */
    static String fix(double lat, double lng, long time, double speed) {
        return String.format(Locale.US, "{\"fix\":{\"latitude\":%s,\"longitude\":%s,\"speed\":%s,\"accuracy\":12,"
                + "\"altitude\":30,\"time\":%d}}", lat, lng, speed, time);
    }

    /** The JSON string carried by the first line starting with prefix. */
    static JsonObject json(List<String> out, String prefix) {
        for (String line : out) {
            if (line.startsWith(prefix)) {
                // Parsed twice, because the text after the prefix is a JSON string literal whose
                // content is itself a JSON object.
                return JsonParser.parseString(JsonParser.parseString(line.substring(prefix.length())).getAsString()).getAsJsonObject();
            }
        }
        throw new AssertionError(prefix + " not in " + out);
    }

    static long count(List<String> out, String prefix) {
        return out.stream().filter(l -> l.startsWith(prefix)).count();
    }

    static String log() throws Exception {
        // The log lives at interprenter/locations.log under the app's external files directory and
        // is read as UTF-8.
        File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "interprenter/locations.log");
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    @Test
    public void requestLocationAnswersWithTheNextFix() throws Exception {
        Host host = Host.launch(null, null);
        List<String> out = host.run("[" + REGISTER + ",{\"listen\":\"" + E + "\"}," + call(M, "requestLocationWithReGeocode", null) + "]");
        // No reply yet, because a single request waits for the next fix rather than answering at
        // once.
        assertEquals(0, count(out, "reply " + M));
        out = host.run("[" + fix(LAT, LNG, T, 2) + "]");
        JsonObject loc = json(out, "reply " + M + " requestLocationWithReGeocode ");
        assertEquals("中国", loc.get("country").getAsString());
        assertEquals("上海市", loc.get("city").getAsString());
        assertEquals("黄浦区", loc.get("district").getAsString());
        assertEquals("瑞金二路", loc.get("street").getAsString());
        assertEquals("在上海交通大学医学院附属瑞金医院附近", loc.get("locationDestribe").getAsString());
        assertEquals(LAT, loc.get("latitude").getAsDouble(), 1e-9);
        assertEquals(12, loc.get("accuracy").getAsDouble(), 1e-9);
        // The 2 m/s in the fix comes back as 2 × 3.6 = 7.2 km/h.
        assertEquals(7.2, loc.get("speed").getAsDouble(), 1e-4); // km/h
        assertEquals(30, loc.get("altitude").getAsDouble(), 1e-9);
        assertEquals(T, loc.get("timestamp").getAsLong());
        assertFalse(loc.get("isAbroad").getAsBoolean());
        assertTrue(log().contains("得到定位"));
        // answered, the client stops: a later fix sends nothing
        assertEquals(0, count(host.run("[" + fix(LAT, LNG, T + 30000, 0) + "]"), "event " + E));

        // A fix abroad comes back with country 日本 and isAbroad true.
        out = host.run("[" + call(M, "requestLocationWithReGeocode", null) + "," + fix(35.6586, 139.7454, T + 60000, 0) + "]");
        loc = json(out, "reply " + M + " requestLocationWithReGeocode ");
        assertEquals("日本", loc.get("country").getAsString());
        assertTrue(loc.get("isAbroad").getAsBoolean());
    }

    @Test
    public void continuousUpdatesSendEveryFixUntilStopped() {
        Host host = Host.launch(null, null);
        ShadowNotificationManager nm = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
        // Starting twice answers true both times, but asks only once to ignore battery
        // optimizations and posts one notification: id 1, on the location channel, with an
        // immutable content intent.
        List<String> out = host.run("[" + REGISTER + ",{\"listen\":\"" + E + "\"}," + call(M, "startUpdatingLocation", null)
                + "," + call(M, "startUpdatingLocation", null) + "," + fix(LAT, LNG, T, 0) + "," + fix(LAT, LNG, T + 5000, 0)
                + "," + fix(LAT, LNG, T + 15000, 1) + "]");
        assertEquals(2, count(out, "reply " + M + " startUpdatingLocation true"));
        assertEquals(1, count(out, "started android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS package:com.welvefen.menyoufactory"));
        assertEquals(1, nm.size());
        assertEquals("com.welvefen.menyoufactory.notification.location", nm.getNotification(1).getChannelId());
        assertTrue(shadowOf(nm.getNotification(1).contentIntent).isImmutable()); // Android 12 needs the flag
        assertEquals(2, count(out, "event " + E)); // the fix 5 s after the first falls within the 15 s scan span
        // a cached fix with its country answers at once
        out = host.run("[" + call(M, "requestLocationWithReGeocode", null) + "]");
        // While updates run, a request is answered at once from the latest fix, the one at T +
        // 15000.
        assertEquals(T + 15000, json(out, "reply " + M + " requestLocationWithReGeocode ").get("timestamp").getAsLong());

        // After stop, the notification goes, and one more fix, at T + 16000, still comes through
        // as an event, while the one at T + 40000 does not.
        out = host.run("[" + call(M, "stopUpdatingLocation", null) + "," + fix(LAT, LNG, T + 16000, 0) + ","
                + fix(LAT, LNG, T + 40000, 0) + "]");
        assertTrue(out.contains("reply " + M + " stopUpdatingLocation true"));
        assertEquals(0, nm.size());
        assertEquals(1, count(out, "event " + E));
        assertEquals(T + 16000, json(out, "event " + E + " ").get("timestamp").getAsLong());

        // started again right after a stop, before its last fix: updates go on
        out = host.run("[" + call(M, "startUpdatingLocation", null) + "," + call(M, "stopUpdatingLocation", null) + ","
                + call(M, "startUpdatingLocation", null) + "," + fix(LAT, LNG, T + 60000, 0) + "," + fix(LAT, LNG, T + 75000, 0) + "]");
        // Both fixes, 15 s apart, arrive, so the second start keeps updates going despite the stop
        // between the two starts.
        assertEquals(2, count(out, "event " + E));
    }

    @Test
    public void distanceUnknownMethodAndGpsOffDiagnostic() throws Exception {
        Host host = Host.launch(null, null);
        // Points one degree of latitude apart on the same meridian come out as 111319.5 m.
        List<String> out = host.run("[" + REGISTER + "," + call(M, "distanceBetweenMapPoint",
                "{\"point1\":\"{\\\"latitude\\\":30,\\\"longitude\\\":120}\",\"point2\":\"{\\\"latitude\\\":31,\\\"longitude\\\":120}\"}")
                + "," + call(M, "nope", null) + ",{\"device\":{\"gps\":false}}," + call(M, "startUpdatingLocation", null) + "]");
        assertTrue(out.contains("reply " + M + " distanceBetweenMapPoint 111319.5"));
        assertTrue(out.contains("notImplemented " + M + " nope"));
        // With GPS reported off, starting updates writes diagnosticType: 1 to the log.
        assertTrue(log().contains("diagnosticType: 1"));
    }
}
