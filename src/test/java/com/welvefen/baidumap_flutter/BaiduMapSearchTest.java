/*
 * Robolectric tests that drive the plugin's search method channel through an example host. Each
 * call is sent as one JSON step, and the test reads back the reply line the host prints. Every
 * test launches a fresh host, so results come only from what that host answers. The tests cover
 * address-to-coordinate lookup, coordinate-to-address lookup within a radius, paged keyword search
 * in a city, nearby keyword search sorted by distance, and the not-implemented answer for an
 * unknown method.
 */
package com.welvefen.baidumap_flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import example.Host;

@RunWith(RobolectricTestRunner.class)
public class BaiduMapSearchTest {
    /**
     * The channel name is spliced unescaped into both the step JSON and the expected reply prefix,
     * so it must not contain quote characters.
     */
    static final String CH = "com.welvefen.baidumap_flutter/baidumap_search_method";

    /** Runs one call and returns its reply: the JSON the plugin sends as a string, or null. */
    static JsonObject reply(Host host, String method, String args) {
        // The host takes a JSON array of steps, and this one step is built by string
        // concatenation, so args must already be valid JSON text.
        List<String> out = host.run("[{\"call\":\"" + CH + "\",\"method\":\"" + method + "\",\"args\":" + args + "}]");
        // Reply lines read "reply <channel> <method> <value>". Matching on the full prefix skips
        // every other kind of output line.
        String prefix = "reply " + CH + " " + method + " ";
        for (String line : out) {
            if (line.startsWith(prefix)) {
                JsonElement value = JsonParser.parseString(line.substring(prefix.length()));
                // The plugin answers with a JSON string that itself holds the result object, so
                // the value is parsed twice. A JSON null reply becomes Java null, which the tests
                // use to mean "no match".
                return value.isJsonNull() ? null : JsonParser.parseString(value.getAsString()).getAsJsonObject();
            }
        }
        // A call that never replied fails with all output lines shown, which keeps it apart from a
        // call that replied null.
        throw new AssertionError(out.toString());
    }

    @Test
    public void geocodeMatchesAddressWithinTheCity() {
        Host host = Host.launch(null, null);
        JsonObject r = reply(host, "geocodeSearch", "{\"address\":\"上海市黄浦区瑞金二路197号\",\"city\":\"上海市\"}");
        assertEquals(31.2117, r.get("latitude").getAsDouble(), 1e-9);
        assertEquals(121.4689, r.get("longitude").getAsDouble(), 1e-9);
        assertEquals(1, r.get("precise").getAsInt());
        assertEquals("门址", r.get("level").getAsString());
        assertEquals(80, r.get("confidence").getAsInt());
        // no such address; the address in another city
        assertEquals(null, reply(host, "geocodeSearch", "{\"address\":\"火星路1号\",\"city\":\"上海市\"}"));
        assertEquals(null, reply(host, "geocodeSearch", "{\"address\":\"瑞金二路197号\",\"city\":\"北京市\"}"));
    }

    @Test
    public void regeocodeTakesTheNearestPlaceWithin500m() {
        Host host = Host.launch(null, null);
        JsonObject r = reply(host, "regeocodeSearch", "{\"latlng\":{\"latitude\":31.2320,\"longitude\":121.4740}}");
        assertEquals("上海市黄浦区人民大道120号", r.get("address").getAsString());
        // "sematicDescription" is the key exactly as the reply spells it, so the lookup must keep
        // that spelling.
        assertEquals("人民广场附近44米", r.get("sematicDescription").getAsString());
        assertEquals("中国", r.get("country").getAsString());
        assertEquals("0", r.get("countryCode").getAsString());
        assertEquals("黄浦区", r.get("district").getAsString());
        assertEquals("310101", r.get("adCode").getAsString());
        assertEquals("人民大道", r.get("streetName").getAsString());
        assertEquals("南京东路街道", r.get("town").getAsString());
        // the nearest place (上海博物馆, about 760 m) is beyond the radius
        assertEquals(null, reply(host, "regeocodeSearch", "{\"latlng\":{\"latitude\":31.2260,\"longitude\":121.4680}}"));
    }

    @Test
    public void poiCitySearchPagesByTwenty() {
        Host host = Host.launch(null, null);
        JsonObject first = reply(host, "poiCitySearch", "{\"keyword\":\"医院\",\"city\":\"上海市\",\"pageNumber\":0}");
        // There are 25 hits and pages hold twenty, so page 0 returns 20 entries and page 1 returns
        // the remaining 5.
        assertEquals(25, first.get("total").getAsInt());
        assertEquals(20, first.getAsJsonArray("data").size());
        JsonObject poi = first.getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("上海交通大学医学院附属瑞金医院", poi.get("name").getAsString());
        assertEquals("021-64370045", poi.get("phone").getAsString());
        assertEquals("200025", poi.get("zipCode").getAsString());
        // a second page; no city searches 上海市
        JsonObject second = reply(host, "poiCitySearch", "{\"keyword\":\"医院\",\"pageNumber\":1}");
        assertEquals(25, second.get("total").getAsInt());
        assertEquals(5, second.getAsJsonArray("data").size());
        // A keyword with no hits still returns an object, holding an empty list and a total of
        // zero. The geocode searches return null instead.
        assertEquals(JsonParser.parseString("{\"data\":[],\"total\":0}"),
                reply(host, "poiCitySearch", "{\"keyword\":\"火锅\",\"city\":\"上海市\",\"pageNumber\":0}"));
        // The same keyword in another city finds a single hospital, so the city argument filters
        // the results.
        assertEquals(1, reply(host, "poiCitySearch", "{\"keyword\":\"医院\",\"city\":\"北京\",\"pageNumber\":0}")
                .get("total").getAsInt());
        // a metro line has no location
        JsonObject line = reply(host, "poiCitySearch", "{\"keyword\":\"地铁\",\"city\":\"上海市\",\"pageNumber\":0}")
                .getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("地铁1号线", line.get("name").getAsString());
    }

    @Test
    public void poiNearBySearchKeepsWithin5000mNearestFirst() {
        Host host = Host.launch(null, null);
        JsonObject r = reply(host, "poiNearBySearch",
                "{\"keyword\":\"医院\",\"latlng\":{\"latitude\":31.2317,\"longitude\":121.4737},\"pageNumber\":0}");
        JsonArray data = r.getAsJsonArray("data");
        assertEquals(14, r.get("total").getAsInt());
        assertEquals(14, data.size());
        assertEquals("上海中医药大学附属曙光医院(西院)", data.get(0).getAsJsonObject().get("name").getAsString());
        // Distances arrive as strings. Starting from zero, the loop checks that each one is no
        // smaller than the previous and never above 5000 m.
        int last = 0;
        for (JsonElement e : data) {
            int d = Integer.parseInt(e.getAsJsonObject().get("distance").getAsString());
            assertTrue(d >= last && d <= 5000);
            last = d;
        }
        // This call step has no args. An unknown method produces a "notImplemented" line in place
        // of a reply, so the reply helper cannot be used here.
        List<String> out = host.run("[{\"call\":\"" + CH + "\",\"method\":\"poiDetailSearch\"}]");
        assertTrue(out.contains("notImplemented " + CH + " poiDetailSearch"));
    }
}
