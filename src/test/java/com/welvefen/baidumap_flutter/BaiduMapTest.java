/*
 * Robolectric tests of the embedded map view. A register call stores the plugin's settings, a view
 * step creates map view 1 with an initial camera and marker, and calls on the per-view channel
 * then change what that view holds. A "show" step prints a text description of the map (camera
 * target and zoom, markers with icon, scale and info window, polylines, my location), and the
 * tests look for substrings in it. Taps and activity lifecycle calls check the events sent to Dart
 * and the view's pause, resume and dispose handling.
 */
package com.welvefen.baidumap_flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import example.Host;

@RunWith(RobolectricTestRunner.class)
public class BaiduMapTest {
    /**
     * The name ends in 1, the same id the VIEW step gives the map, and every map call in these
     * tests goes to it.
     */
    static final String CH = "com.welvefen.baidumap_flutter/baidumap_1";
    /**
     * These values are what registerKeepsTheValues expects to find on the plugin instance
     * afterwards.
     */
    static final String REGISTER = "{\"call\":\"com.welvefen.baidumap_flutter/register\",\"method\":\"register\","
            + "\"args\":{\"bundleName\":\"com.welvefen.menyoufactory\",\"baiduKey\":\"key\",\"serviceId\":123456}}";
    // 人民广场 as the map's target, 上海博物馆 as the marker
    static final String VIEW = "{\"view\":\"com.welvefen.baidumap_flutter/baidumap\",\"id\":1,\"params\":{"
            + "\"initialPosition\":{\"target\":{\"latitude\":31.2317,\"longitude\":121.4737},\"zoom\":15},"
            + "\"marker\":{\"title\":\"上海博物馆\",\"target\":{\"latitude\":31.2317,\"longitude\":121.4737}}}}";

    /**
     * Gson turns args into a JSON tree: a map becomes an object, null becomes JSON null, and new
     * Object() becomes {}, which the tests use as a call with no fields.
     */
    static String call(String method, Object args) {
        JsonObject step = new JsonObject();
        step.addProperty("call", CH);
        step.addProperty("method", method);
        step.add("args", new Gson().toJsonTree(args));
        return step.toString();
    }

    /**
     * Each point is {latitude, longitude, lost type}, and the third value is cast to int. The
     * result is a JSON array of strings, each string holding one point's JSON. Callers pass this
     * whole text as a string field, so the plugin receives tracePoints as JSON text and not as a
     * nested array. Point i gets title Pi and subtitle ti.
     */
    static String trace(double[]... points) {
        JsonArray array = new JsonArray();
        for (int i = 0; i < points.length; i++) {
            array.add(String.format("{\"latitude\":%s,\"longitude\":%s,\"title\":\"P%d\",\"subTitle\":\"t%d\",\"lost_type\":%d}",
                    points[i][0], points[i][1], i, i, (int) points[i][2]));
        }
        return array.toString();
    }

    /**
     * Only the last output line of a show step is kept, since that line carries the map
     * description.
     */
    static String show(Host host) {
        List<String> out = host.run("[{\"show\":1}]");
        return out.get(out.size() - 1);
    }

    /**
     * Registers and creates view 1 in a single run, giving each test the initial camera and the
     * 上海博物馆 marker.
     */
    static Host mapShown() {
        Host host = Host.launch(null, null);
        host.run("[" + REGISTER + "," + VIEW + "]");
        return host;
    }

    @Test
    public void registerKeepsTheValues() {
        Host host = Host.launch(null, null);
        List<String> out = host.run("[" + REGISTER + "]");
        assertTrue(out.contains("reply com.welvefen.baidumap_flutter/register register true"));
        BaidumapFlutterPlugin plugin = BaidumapFlutterPlugin.getInstance();
        assertEquals("com.welvefen.menyoufactory", plugin.bundleName);
        assertEquals("key", plugin.baiduKey);
        assertEquals(123456L, plugin.serviceId);
    }

    @Test
    public void viewStandsAtTheInitialPositionWithTheMarker() {
        Host host = mapShown();
        String shown = show(host);
        assertTrue(shown, shown.contains("status target (31.2317,121.4737) zoom 15.0"));
        assertTrue(shown, shown.contains("marker stop_icon at (31.2317,121.4737) scale 0.4x0.4 info \"上海博物馆\" shown screen (540,960)"));
    }

    @Test
    public void updateReplacesOverlaysAndEmptyUpdateClears() {
        Host host = mapShown();
        // One update both moves the camera and supplies a new marker. The expected info text joins
        // title and subtitle with a newline.
        List<String> out = host.run("[" + call("map#update", new Gson().fromJson("{\"centerPosition\":{\"target\":"
                + "{\"latitude\":31.2397,\"longitude\":121.4998},\"zoom\":16},\"marker\":{\"title\":\"东方明珠\",\"subtitle\":\"世纪大道1号\","
                + "\"target\":{\"latitude\":31.2397,\"longitude\":121.4998}}}", Object.class)) + "]");
        assertTrue(out.contains("reply " + CH + " map#update true"));
        String shown = show(host);
        assertTrue(shown, shown.contains("target (31.2397,121.4998) zoom 16.0"));
        assertTrue(shown, shown.contains("marker loc_marker at (31.2397,121.4998) scale 0.6x0.6 info \"东方明珠\\n世纪大道1号\" shown"));
        // The initial stop_icon marker is gone, so an update replaces the markers instead of
        // adding to them. The new marker uses loc_marker at scale 0.6.
        assertFalse(shown, shown.contains("stop_icon"));

        // An empty update still replies true, and afterwards no marker is left.
        out = host.run("[" + call("map#update", new Object()) + "]");
        assertTrue(out.contains("reply " + CH + " map#update true"));
        assertFalse(show(host).contains("marker"));
    }

    @Test
    public void updateMyLocationCentresAtZoom13() {
        Host host = mapShown();
        // The camera moves to the fix at zoom 13, and accuracy 25 becomes the my-location accuracy
        // of 25.0.
        List<String> out = host.run("[" + call("map#updateMyLocation", new Gson().fromJson(
                "{\"location\":{\"accuracy\":25,\"latitude\":31.2117,\"longitude\":121.4689}}", Object.class)) + "]");
        assertTrue(out.contains("reply " + CH + " map#updateMyLocation true"));
        String shown = show(host);
        assertTrue(shown, shown.contains("target (31.2117,121.4689) zoom 13.0"));
        assertTrue(shown, shown.contains("my location (31.2117,121.4689) accuracy 25.0"));
    }

    @Test
    public void drawTraceLineAndPoints() {
        Host host = mapShown();
        // Four points; the third has lost type 2 and the others have 0.
        String points = trace(new double[]{31.20, 121.46, 0}, new double[]{31.21, 121.47, 0},
                new double[]{31.22, 121.48, 2}, new double[]{31.23, 121.49, 0});
        List<String> out = host.run("[" + call("map#drawTraceLine", java.util.Collections.singletonMap("tracePoints", points))
                + "," + call("map#drawTracePoints", java.util.Collections.singletonMap("tracePoints", points)) + "]");
        // Both draw calls run in one step list, so two true replies are expected, one from each.
        assertEquals(2, out.stream().filter(l -> l.startsWith("reply " + CH + " map#drawTrace") && l.endsWith(" true")).count());
        String shown = show(host);
        // Drawing a trace removes the view's initial marker.
        assertFalse(shown, shown.contains("上海博物馆"));
        assertTrue(shown, shown.contains("marker start_icon at (31.2,121.46) scale 0.4x0.4 screen"));
        assertTrue(shown, shown.contains("marker terminal_icon at (31.23,121.49) scale 0.4x0.4 screen"));
        // Each point's colour follows its lost type: points with 0 get #FF1576AB and the point
        // with 2 gets #FFFF0000. The line width is 15.
        assertTrue(shown, shown.contains("polyline width 15: (31.2,121.46)#FF1576AB (31.21,121.47)#FF1576AB (31.22,121.48)#FFFF0000 (31.23,121.49)#FF1576AB"));
        // Only the middle points P1 and P2 get stop markers with info windows. The first and last
        // points carry the start and terminal icons instead.
        assertTrue(shown, shown.contains("marker stop_icon at (31.21,121.47) scale 0.4x0.4 info \"P1\\nt1\" shown"));
        assertTrue(shown, shown.contains("marker stop_icon at (31.22,121.48) scale 0.4x0.4 info \"P2\\nt2\" shown"));
        // The target is only checked to start with 31.21, which lies between the first and last
        // latitudes, 31.20 and 31.23.
        assertTrue(shown, shown.contains("target (31.21") && shown.contains("zoom 13.0"));

        // one point: the start marker only; no points: nothing is drawn
        out = host.run("[" + call("map#drawTraceLine", java.util.Collections.singletonMap("tracePoints",
                trace(new double[]{31.24, 121.50, 0}))) + "]");
        assertTrue(out.contains("reply " + CH + " map#drawTraceLine true"));
        shown = show(host);
        assertTrue(shown, shown.contains("marker start_icon at (31.24,121.5)"));
        assertFalse(shown, shown.contains("polyline") || shown.contains("terminal_icon"));
        // A draw call without tracePoints replies true and leaves the earlier one-point drawing in
        // place.
        out = host.run("[" + call("map#drawTraceLine", new Object()) + "]");
        assertTrue(out.contains("reply " + CH + " map#drawTraceLine true"));
        assertTrue(show(host).contains("marker start_icon at (31.24,121.5)"));
    }

    @Test
    public void tapOnMarkerSelectsItAndTapElsewhereHidesInfoWindows() {
        Host host = mapShown();
        // A tap at (100,100) is far from the marker. It sends nothing to Dart and hides the info
        // window.
        List<String> out = host.run("[{\"tap\":{\"view\":1,\"x\":100,\"y\":100}}]");
        assertFalse(out.toString(), out.stream().anyMatch(l -> l.startsWith("dart ")));
        assertTrue(show(host).contains("info \"上海博物馆\" hidden"));

        // (545,950) lies close to the marker's screen point (540,960), so the tap selects it. The
        // select event carries the marker's JSON as a string.
        out = host.run("[{\"tap\":{\"view\":1,\"x\":545,\"y\":950}}]");
        assertTrue(out.toString(), out.contains("dart " + CH + " marker#onMarkerSelect \"{\\\"latitude\\\":31.2317,\\\"longitude\\\":121.4737,\\\"title\\\":\\\"上海博物馆\\\"}\""));
        assertTrue(show(host).contains("info \"上海博物馆\" shown"));
    }

    @Test
    public void lifecycleReachesTheMapUntilDisposed() {
        Host host = mapShown();
        Activity main = host.main();
        // The view's toString reports its state together with counts of resume and pause calls,
        // which the assertions read.
        View view = host.androidView(1);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        assertTrue(view.toString(), view.toString().contains(" paused (resumed 0, paused 1)"));
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        assertTrue(view.toString(), view.toString().contains(" resumed (resumed 1, paused 1)"));

        // map#zoomIn gets a notImplemented answer. The dispose step for view 1 follows in the same
        // run.
        List<String> out = host.run("[" + call("map#zoomIn", null) + ",{\"dispose\":1}]");
        assertTrue(out.contains("notImplemented " + CH + " map#zoomIn"));
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        // After dispose the view reports destroyed, and the later pause leaves the pause count at
        // 1.
        assertTrue(view.toString(), view.toString().contains(" destroyed (resumed 1, paused 1)"));
    }
}
