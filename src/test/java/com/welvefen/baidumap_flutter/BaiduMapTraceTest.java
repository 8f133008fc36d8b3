/*
 * Robolectric tests of the track service. A method channel starts and stops tracing for an entity
 * and answers queries about its recorded points. An event channel delivers status changes as JSON
 * strings with type and data fields. The setup and fix helpers come from BaiduMapLocationTest.
 * tracing registers, listens on the event channel, starts the service for entity "car" and starts
 * location updates, so fixes fed afterwards are recorded for that entity. Query windows are given
 * in seconds.
 */
package com.welvefen.baidumap_flutter;

import static com.welvefen.baidumap_flutter.BaiduMapLocationTest.LAT;
import static com.welvefen.baidumap_flutter.BaiduMapLocationTest.LNG;
import static com.welvefen.baidumap_flutter.BaiduMapLocationTest.REGISTER;
import static com.welvefen.baidumap_flutter.BaiduMapLocationTest.T;
import static com.welvefen.baidumap_flutter.BaiduMapLocationTest.call;
import static com.welvefen.baidumap_flutter.BaiduMapLocationTest.fix;
import static com.welvefen.baidumap_flutter.BaiduMapLocationTest.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import example.Host;

@RunWith(RobolectricTestRunner.class)
public class BaiduMapTraceTest {
    static final String M = "com.welvefen.baidumap_flutter/baidumap_trace_method";
    static final String E = "com.welvefen.baidumap_flutter/baidumap_trace_event";
    static final String L = BaiduMapLocationTest.M;
    static final String CAR = "{\"entityName\":\"car\"}";
    /**
     * T is in milliseconds (fix times add 15000 for 15 s), while query windows take seconds, so S
     * is T in seconds.
     */
    static final long S = T / 1000;

    /**
     * Times are in seconds. more is appended raw inside the object, so it must start with a comma
     * when not empty.
     */
    static String window(long from, long to, String more) {
        return "{\"entityName\":\"car\",\"startTime\":" + from + ",\"endTime\":" + to + more + "}";
    }

    /** Registered, trace started and location updates running. */
    static Host tracing() {
        Host host = Host.launch(null, null);
        host.run("[" + REGISTER + ",{\"listen\":\"" + E + "\"}," + call(M, "startService", CAR) + ","
                + call(L, "startUpdatingLocation", null) + "]");
        return host;
    }

    @Test
    public void startServiceNeedsRegister() {
        Host host = Host.launch(null, null);
        // Without a prior register, startService replies false. The unknown method gets a
        // notImplemented line.
        List<String> out = host.run("[{\"listen\":\"" + E + "\"}," + call(M, "startService", CAR) + "," + call(M, "nope", null) + "]");
        assertTrue(out.contains("reply " + M + " startService false"));
        assertTrue(out.contains("notImplemented " + M + " nope"));
        out = host.run("[" + REGISTER + "," + call(M, "startService", CAR) + "]");
        assertTrue(out.contains("reply " + M + " startService true"));
        // Once registered, the start succeeds and events of type 0 and type 2, both with data 0,
        // are emitted.
        assertTrue(out.contains("event " + E + " \"{\\\"data\\\":0,\\\"type\\\":0}\""));
        assertTrue(out.contains("event " + E + " \"{\\\"data\\\":0,\\\"type\\\":2}\""));
    }

    @Test
    public void fixesBecomeTrackPointsAndQueriesAnswerFromThem() {
        Host host = tracing();
        // the first fix, one 5 m away standing still (not uploaded), one 111 m away
        host.run("[" + fix(LAT, LNG, T, 0) + "," + fix(LAT + 0.00005, LNG, T + 15000, 0) + ","
                + fix(LAT + 0.001, LNG, T + 30000, 0) + "]");
        // The window S..S+100 covers fixes at T, T+15 s and T+30 s. The second history query uses
        // a window that ends before the first fix.
        List<String> out = host.run("[" + call(M, "queryTrackLastestPoint", CAR) + ","
                + call(M, "queryTrackDistance", window(S, S + 100, "")) + ","
                + call(M, "queryHistoryTrack", window(S, S + 100, ",\"pageSize\":1,\"pageNumber\":2")) + ","
                + call(M, "queryHistoryTrack", window(S - 100, S - 1, ",\"pageSize\":10,\"pageNumber\":1")) + "]");
        JsonObject latest = json(out, "reply " + M + " queryTrackLastestPoint ").getAsJsonObject("lastestPoint");
        assertEquals(LAT + 0.001, latest.get("latitude").getAsDouble(), 1e-9);
        assertEquals(0, latest.get("lostType").getAsInt());
        assertTrue(latest.get("rgcData").getAsString().contains("\"city\":\"上海市\""));
        // 0.001 degrees of latitude is about 111.3 m. The 5 m fix was not uploaded, so the whole
        // distance is that one step from the first fix to the third.
        assertEquals(111.3, json(out, "reply " + M + " queryTrackDistance ").get("distance").getAsDouble(), 0.1);
        JsonObject page = json(out, "reply " + M + " queryHistoryTrack ");
        // Two points were uploaded. With page size 1, page 2 holds the newer point, while
        // startPoint is still the first fix.
        assertEquals(2, page.get("total").getAsInt());
        assertEquals(1, page.get("size").getAsInt());
        assertEquals(LAT + 0.001, page.getAsJsonArray("points").get(0).getAsJsonObject().get("latitude").getAsDouble(), 1e-9);
        assertEquals(LAT, page.getAsJsonObject("startPoint").get("latitude").getAsDouble(), 1e-9);
        // The window before any fix gives zero totals and no startPoint. That reply is the last
        // output line because it was the last call.
        String empty = out.get(out.size() - 1);
        assertTrue(empty, empty.contains("\\\"total\\\":0,\\\"size\\\":0") && !empty.contains("startPoint"));

        // Stopping with lostType 2 emits a type 1 event, and the latest point then reports lost
        // type 2.
        out = host.run("[" + call(M, "stopService", "{\"lostType\":2,\"entityName\":\"car\"}") + ","
                + call(M, "queryTrackLastestPoint", CAR) + "]");
        assertTrue(out.contains("reply " + M + " stopService true"));
        assertTrue(out.contains("event " + E + " \"{\\\"data\\\":0,\\\"type\\\":1}\""));
        latest = json(out, "reply " + M + " queryTrackLastestPoint ").getAsJsonObject("lastestPoint");
        assertEquals(2, latest.get("lostType").getAsInt());
        assertEquals(25, latest.get("radius").getAsDouble(), 0);
    }

    @Test
    public void longStayIsUploadedAndFoundAsStayPointAndDestroyAddsTheLastPoint() {
        Host host = tracing();
        // 7500 s is 2 h 5 min, the gap between the first two fixes at the same coordinates.
        long stay = 7500; // 2 h 5 min at one place
        // The third fix is 0.01 degrees north, 60 s after the stay ends.
        host.run("[" + fix(LAT, LNG, T, 0) + "," + fix(LAT, LNG, T + stay * 1000, 0) + ","
                + fix(LAT + 0.01, LNG, T + (stay + 60) * 1000, 5) + "]");
        List<String> out = host.run("[" + call(M, "analyzeStayPoints", window(S, S + 10000, "")) + "]");
        JsonObject stays = json(out, "reply " + M + " analyzeStayPoints ");
        assertEquals(1, stays.get("stayPointNum").getAsInt());
        JsonObject p = stays.getAsJsonArray("stayPoints").get(0).getAsJsonObject();
        // The stay runs from S to S+7500, so its start, end and duration are all in seconds.
        assertEquals(S, p.get("startTime").getAsLong());
        assertEquals(S + stay, p.get("endTime").getAsLong());
        assertEquals(stay, p.get("duration").getAsLong());
        JsonObject centre = p.getAsJsonObject("stayPoint");
        assertEquals(LAT, centre.get("latitude").getAsDouble(), 1e-9);
        assertEquals(LNG, centre.get("longitude").getAsDouble(), 1e-9);
        assertEquals("gcj02", centre.get("coordType").getAsString());

        // A destroy step followed by a query must print no exception lines, and the latest point
        // then has lost type 4.
        out = host.run("[{\"destroy\":true}," + call(M, "queryTrackLastestPoint", CAR) + "]");
        for (String line : out) {
            assertFalse(line, line.startsWith("exception"));
        }
        assertEquals(4, json(out, "reply " + M + " queryTrackLastestPoint ").getAsJsonObject("lastestPoint").get("lostType").getAsInt());
    }
}
