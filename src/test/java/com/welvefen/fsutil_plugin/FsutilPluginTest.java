/*
 * Robolectric tests of the fsutil plugin's single method channel. Each run uses an example host
 * with the print spooler shadow installed. Calls are built as raw JSON text, and output lines are
 * picked out by their prefix: replies, started intents, broadcasts, print lines and error lines.
 * Device steps change the host's installed apps, GPS state and SIM state between calls, so the
 * order of steps within one run decides each reply. The print test serves a PDF from a local HTTP
 * server, which stopServer shuts down after each test.
 */
package com.welvefen.fsutil_plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import example.Host;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = example.PrintSpooler.class)
public class FsutilPluginTest {
    private static final String CH = "com.welvefen.fsutil_plugin/method";
    /**
     * A minimal PDF body, so downloaded and printed files can be compared byte for byte.
     */
    private static final byte[] PDF = "%PDF-1.4\n1 0 obj<<>>endobj\ntrailer<<>>\n%%EOF\n".getBytes(StandardCharsets.US_ASCII);
    private HttpServer server;

    @After
    public void stopServer() {
        // Only the print test creates a server; in every other test the field stays null.
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * args is inserted as given, so passing "null" sends JSON null.
     */
    private static String call(String method, String args) {
        return "{\"call\":\"" + CH + "\",\"method\":\"" + method + "\",\"args\":" + args + "}";
    }

    /**
     * Returns the raw value text after the prefix, or null when the method never replied. Only the
     * first match counts, so with two replies to one method the first wins.
     */
    private static String reply(List<String> out, String method) {
        for (String line : out) {
            if (line.startsWith("reply " + CH + " " + method + " ")) {
                return line.substring(("reply " + CH + " " + method + " ").length());
            }
        }
        return null;
    }

    @Test
    public void saveImageWritesCameraFileAndScansIt() {
        Host host = Host.launch(null, null);
        List<String> out = host.run("[" + call("saveImage", "{\"imageData\":{\"$png\":[40,30]}}") + "]");
        // The reply is a JSON string holding an object, so it is parsed twice.
        JsonObject reply = JsonParser.parseString(JsonParser.parseString(reply(out, "saveImage")).getAsString()).getAsJsonObject();
        assertEquals(0, reply.get("status").getAsInt());
        File file = new File(reply.get("data").getAsString());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera"), file.getParentFile());
        // The file name must be exactly 14 digits followed by .jpg, and the file must not be
        // empty.
        assertTrue(file.getName().matches("\\d{14}\\.jpg") && file.length() > 0);
        assertTrue(out.contains("broadcast android.intent.action.MEDIA_SCANNER_SCAN_FILE file://" + file.getPath()));
        // A device without the camera folder: the save fails and says so.
        assertTrue(file.delete() && file.getParentFile().delete());
        out = host.run("[" + call("saveImage", "{\"imageData\":{\"$png\":[40,30]}}") + "]");
        // Without the folder the reply holds only status -1 and no data, and no scan is broadcast.
        assertEquals("{\"status\":-1}", JsonParser.parseString(reply(out, "saveImage")).getAsString());
        assertFalse(out.toString().contains("broadcast"));
    }

    @Test
    public void gotoMapStartsOnlyInstalledMapApps() {
        Host host = Host.launch(null, null);
        String amap = call("gotoMap", "{\"mapType\":1,\"flatitude\":39.9,\"flongitude\":116.3,\"tlatitude\":31.2,\"tlongitude\":121.4,\"address\":\"Bund\"}");
        // The same request with mapType 2, which targets the second map app.
        String baidu = amap.replace("\"mapType\":1", "\"mapType\":2");
        List<String> out = host.run("[" + amap + "," + baidu + "]");
        // With no map app installed, both calls reply false (the helper returns the first) and no
        // intent is started.
        assertEquals("false", reply(out, "gotoMap"));
        assertFalse(out.toString().contains("started"));
        // Only the first map app's package is installed: mapType 1 replies true and starts its
        // route URI, while mapType 2 still replies false.
        out = host.run("[{\"device\":{\"install\":\"com.autonavi.minimap\"}}," + amap + "," + baidu + "]");
        assertTrue(out.contains("reply " + CH + " gotoMap true"));
        assertTrue(out.contains("reply " + CH + " gotoMap false"));
        // The f* fields become the start coordinates and the t* fields the destination. The start
        // name is always 当前位置 and the destination name is the address.
        assertTrue(out.contains("started android.intent.action.VIEW amapuri://route/plan?sourceApplication=com.welvefen.laser&sid=BGVIS1"
                + "&slat=39.9&slon=116.3&sname=当前位置&did=BGVIS2&dlat=31.2&dlon=121.4&dname=Bund&dev=0&t=0 null"));
        out = host.run("[{\"device\":{\"install\":\"com.baidu.BaiduMap\"}}," + baidu + "]");
        assertEquals("true", reply(out, "gotoMap"));
        // The second map app's intent has no action, asks for driving mode and gcj02 coordinates.
        assertTrue(out.contains("started null baidumap://map/direction?origin=latlng:39.9,116.3|name:当前位置"
                + "&destination=latlng:31.2,121.4|name:Bund&mode=driving&coord_type=gcj02&src=com.welvefen.laser null"));
    }

    @Test
    public void deviceQueriesAndSystemScreens() {
        Host host = Host.launch(null, null);
        // canOpenApp and checkGpsOpen are each called before and after the device step that
        // changes the answer.
        List<String> out = host.run("[" + call("canOpenApp", "{\"scheme\":\"com.tencent.mm\"}") + ",{\"device\":{\"install\":\"com.tencent.mm\"}},"
                + call("canOpenApp", "{\"scheme\":\"com.tencent.mm\"}") + "," + call("checkGpsOpen", "null") + ",{\"device\":{\"gps\":false}},"
                + call("checkGpsOpen", "null") + "," + call("getExternalStoragePath", "null") + "," + call("jumpToSystemSetting", "null") + ","
                + call("jumpToGpsSetting", "null") + "," + call("systemShare", "{\"title\":\"T\",\"url\":\"https://x.example/a\"}") + "]");
        // The expected order shows that each screen call replies first and then starts its
        // settings or chooser intent.
        assertEquals(java.util.Arrays.asList(
                "reply " + CH + " canOpenApp false", "reply " + CH + " canOpenApp true",
                "reply " + CH + " checkGpsOpen true", "reply " + CH + " checkGpsOpen false",
                "reply " + CH + " getExternalStoragePath \"" + Environment.getExternalStorageDirectory().getPath() + "\"",
                "reply " + CH + " jumpToSystemSetting true",
                "started android.settings.APPLICATION_DETAILS_SETTINGS package:com.welvefen.menyoufactory null",
                "reply " + CH + " jumpToGpsSetting true",
                "started android.settings.LOCATION_SOURCE_SETTINGS null null",
                "reply " + CH + " systemShare true", "started android.intent.action.CHOOSER null null"), filter(out));
    }

    /**
     * Drops every line except replies and started intents, so the comparison ignores the host's
     * other output.
     */
    private static List<String> filter(List<String> out) {
        List<String> kept = new java.util.ArrayList<>();
        for (String line : out) {
            if (line.startsWith("reply") || line.startsWith("started")) {
                kept.add(line);
            }
        }
        return kept;
    }

    @Test
    public void finishAppFinishesMainActivity() {
        // finishApp replies 0 and the host reports the main activity as finished. An unknown
        // method gets notImplemented.
        List<String> out = Host.launch(null, null).run("[" + call("finishApp", "null") + "," + call("nope", "null") + "]");
        assertTrue(out.contains("reply " + CH + " finishApp 0"));
        assertTrue(out.contains("finished com.welvefen.menyoufactory.MainActivity"));
        assertTrue(out.contains("notImplemented " + CH + " nope"));
    }

    @Test
    public void printDownloadsThePdfAndPrintsIt() throws Exception {
        // Port 0 lets the system pick a free port, which is then read back into base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Only /bill.pdf exists. Any other path gets a 404, and length -1 sends it with no
            // body.
            boolean found = exchange.getRequestURI().getPath().equals("/bill.pdf");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? PDF.length : -1);
            if (found) {
                exchange.getResponseBody().write(PDF);
            }
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        // Each print call replies at once, and the wait steps give each download time to finish
        // before the next call.
        List<String> out = Host.launch(null, null).run("[" + call("print", "{\"fileName\":\"a.pdf\",\"pdfUrl\":\"" + base + "/bill.pdf\"}") + ",{\"wait\":1500},"
                + call("print", "{\"pdfUrl\":\"" + base + "/bill.pdf\"}") + ",{\"wait\":1500},"
                + call("print", "{\"fileName\":\"b.pdf\",\"pdfUrl\":\"" + base + "/gone.pdf\"}") + ",{\"wait\":1500},"
                + call("print", "{\"fileName\":\"c.pdf\"}") + "]");
        // The reply comes before the print line. Without fileName the file is saved as
        // document.pdf. A 404 still replies true but prints nothing and leaves no b.pdf. A call
        // without pdfUrl replies false.
        assertEquals(java.util.Arrays.asList("reply " + CH + " print true", "print a.pdf " + PDF.length, "reply " + CH + " print true",
                "print document.pdf " + PDF.length, "reply " + CH + " print true", "reply " + CH + " print false"), printLines(out));
        assertArrayEquals(PDF, Files.readAllBytes(new File(dir, "a.pdf").toPath()));
        assertArrayEquals(PDF, Files.readAllBytes(new File(dir, "document.pdf").toPath()));
        assertFalse(new File(dir, "b.pdf").exists());
    }

    private static List<String> printLines(List<String> out) {
        List<String> kept = new java.util.ArrayList<>();
        for (String line : out) {
            // Error lines are kept as well, so any error from a download or print would break the
            // list comparison.
            if (line.startsWith("reply") || line.startsWith("print") || line.startsWith("error")) {
                kept.add(line);
            }
        }
        return kept;
    }

    @Test
    public void oneClickLoginWithReadySim() {
        Host host = Host.launch(null, null);
        // With a ready SIM the check replies true, and the token arrives within the 1500 ms wait.
        List<String> out = host.run("[{\"device\":{\"sim\":\"ready\"}}," + call("checkEnvAvailableWithComplete", "{\"secret\":\"k1\"}") + ","
                + call("getLoginTokenWithTimeout", "{\"timeout\":3000}") + ",{\"wait\":1500}]");
        assertEquals("true", reply(out, "checkEnvAvailableWithComplete"));
        JsonObject token = JsonParser.parseString(reply(out, "getLoginTokenWithTimeout")).getAsJsonObject();
        assertEquals(0, token.get("status").getAsInt());
        // The token must be exactly 64 lowercase hex characters.
        assertTrue(token.get("token").getAsString().matches("[0-9a-f]{64}"));
        // Without a timeout argument the token request answers status 2. cancelLogin still replies
        // true.
        out = host.run("[" + call("getLoginTokenWithTimeout", "null") + "," + call("cancelLogin", "null") + ",{\"wait\":1500}]");
        assertEquals(java.util.Arrays.asList("reply " + CH + " getLoginTokenWithTimeout {\"status\":2}", "reply " + CH + " cancelLogin true"), printLines(out));
    }

    @Test
    public void oneClickLoginWithoutSim() {
        // cancelLogin is called before any check and still replies true. With the SIM absent, the
        // check fails and the token request returns status -1 with code 600008.
        List<String> out = Host.launch(null, null).run("[" + call("cancelLogin", "null") + ",{\"device\":{\"sim\":\"absent\"}},"
                + call("checkEnvAvailableWithComplete", "{\"secret\":\"k1\"}") + "," + call("getLoginTokenWithTimeout", "null") + ",{\"wait\":300}]");
        assertEquals("true", reply(out, "cancelLogin"));
        assertEquals("false", reply(out, "checkEnvAvailableWithComplete"));
        JsonObject reply = JsonParser.parseString(reply(out, "getLoginTokenWithTimeout")).getAsJsonObject();
        assertEquals(-1, reply.get("status").getAsInt());
        assertEquals("600008", reply.get("code").getAsString());
    }
}
