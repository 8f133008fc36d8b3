/*
 * Shared helpers and core tests for the nim_flutter plugin, run on example.Host with the SDK whose
 * storage root NimServer.root() exposes. call builds one call step. run puts steps into a single
 * JSON array for Host.run and joins the transcript lines with newlines. unquoted strips escaped
 * quotes so that payloads can be matched as plain JSON. The other nim test classes reuse these
 * helpers. The tests cover login state and the credentials kept in the "loginInfo" preferences, a
 * fresh MainActivity receiving each SDK event once, user info lookup, audio recording with cache
 * measuring and clearing, and unknown methods.
 */
package com.welvefen.nim_flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import example.Host;

@RunWith(RobolectricTestRunner.class)
public class NimCoreTest {
    static final String AUTH = "com.welvefen.nim_flutter/auth_method";
    static final String UTIL = "com.welvefen.nim_flutter/util_method";

    /**
     * Args are spliced in raw, so they must already be JSON text; passing "null" sends a JSON
     * null.
     */
    static String call(String channel, String method, String args) {
        return "{\"call\":\"" + channel + "\",\"method\":\"" + method + "\",\"args\":" + args + "}";
    }

    /**
     * Steps are joined with commas into one array. A single step string may itself hold several
     * comma-joined steps, as the listen prefix in aNewMainActivityGetsEachEventOnce does.
     */
    static String run(Host h, String... steps) {
        return String.join("\n", h.run("[" + String.join(",", steps) + "]"));
    }

    // The transcript with its JSON-in-JSON unquoted, so it reads as plain JSON.
    static String unquoted(Host h, String... steps) {
        String s = run(h, steps);
        // Each pass removes one level of escaping, with quotes handled before backslashes. For
        // example, \\\" becomes \" after the first pass and " after the second. Three passes undo
        // up to three levels.
        for (int i = 0; i < 3; i++) {
            s = s.replace("\\\"", "\"").replace("\\\\", "\\");
        }
        return s;
    }

    // Logs in with the token each account uses in these tests.
    static String login(String account) {
        // The token is "t-" plus the account, so bob logs in with "t-bob" every time. This matters
        // because, once a token is set, a login with a different token is refused.
        return login(account, "t-" + account);
    }

    static String login(String account, String token) {
        return call(AUTH, "login", "{\"account\":\"" + account + "\",\"token\":\"" + token + "\"}");
    }

    private static SharedPreferences prefs() {
        // This is the preferences file where the login's account and token are later found, read
        // back here to check what was stored.
        return RuntimeEnvironment.getApplication().getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
    }

    @Test
    public void initUsesExternalCacheAndStoredLoginLogsInByItself() {
        Host h = Host.launch(null, null);
        Application app = RuntimeEnvironment.getApplication();
        // Before any login, the status is UNLOGIN.
        assertTrue(run(h, call(AUTH, "loginStatus", "null")).contains("reply " + AUTH + " loginStatus \"UNLOGIN\""));
        run(h, login("alice", "t1"), call("com.welvefen.nim_flutter/message_method", "sendMessage",
                "{\"msgType\":1,\"sessionId\":\"bob\",\"sessionType\":1,\"content\":\"hi\"}"));
        // Login stores the account, and the SDK's data root lies under the app's external cache
        // directory.
        assertEquals("alice", prefs().getString("account", null));
        assertTrue(com.netease.nimlib.sdk.NimServer.root().getPath().startsWith(app.getExternalCacheDir().getPath()));
        // A new start: the stored credentials log in again, and the sent message is still there.
        String out = unquoted(h, "{\"restart\":true}", call(AUTH, "loginStatus", "null"),
                call(AUTH, "getUserInfo", "{\"account\":\"alice\"}"),
                call("com.welvefen.nim_flutter/message_method", "queryRecentContacts", "null"));
        // The restart step must show up in the transcript as the MainActivity finishing. The
        // unquoted output lets contactId and content be matched as plain JSON.
        assertTrue(out, out.contains("finished com.welvefen.menyoufactory.MainActivity"));
        assertTrue(out, out.contains("loginStatus \"LOGINED\"") && out.contains("\"account\":\"alice\""));
        assertTrue(out, out.contains("\"contactId\":\"bob\"") && out.contains("\"content\":\"hi\""));
        // Without an app key the SDK refuses to start.
        assertFalse(NimFlutterPlugin.initNim(new NimInitParams(""), app));
    }

    @Test
    public void loginAndLogoutReportStatusAndKeepCredentials() {
        Host h = Host.launch(null, null);
        // The auth_event listener is set up before login so that the connection states it sends
        // are captured.
        String out = run(h, "{\"listen\":\"com.welvefen.nim_flutter/auth_event\"}", login("alice", "t1"),
                call(AUTH, "loginStatus", "null"),
                call("com.welvefen.nim_flutter/message_method", "isEnableMixPush", "null"));
        // The login reply carries a fixed success text.
        assertTrue(out, out.contains("reply " + AUTH + " login \"登录成功\""));
        // This transcript is not unquoted, so event payloads keep one level of escaping and the
        // markers include \".
        int connecting = out.indexOf("\\\"data\\\":\\\"CONNECTING");
        int logining = out.indexOf("\\\"data\\\":\\\"LOGINING");
        int logined = out.indexOf("\\\"data\\\":\\\"LOGINED");
        // indexOf returns -1 for a missing state. So connecting > 0, together with the two ordered
        // comparisons, requires all three states in the order CONNECTING, LOGINING, LOGINED. For
        // example, if LOGINING were missing, logining would be -1 and connecting < logining would
        // fail.
        assertTrue(out, connecting > 0 && connecting < logining && logining < logined);
        // After login, data sync begins and then completes.
        assertTrue(out, out.indexOf("SYNC_COMPLETED") > out.indexOf("BEGIN_SYNC"));
        assertTrue(out, out.contains("loginStatus \"LOGINED\"") && out.contains("isEnableMixPush true"));
        // The token passed at login is stored alongside the account.
        assertEquals("t1", prefs().getString("token", null));

        out = run(h, call(AUTH, "logout", "null"), call(AUTH, "loginStatus", "null"));
        // Logout replies with its fixed text, sends UNLOGIN on auth_event, and removes both stored
        // keys.
        assertTrue(out, out.contains("logout \"登出成功\"") && out.contains("\\\"data\\\":\\\"UNLOGIN"));
        assertTrue(out, out.contains("loginStatus \"UNLOGIN\""));
        assertNull(prefs().getString("account", null));
        assertNull(prefs().getString("token", null));

        // The first login set the token: another one is refused, and is not kept.
        out = run(h, login("alice", "wrong"), call(AUTH, "loginStatus", "null"));
        // The refused login leaves the status at PWD_ERROR, and the auth channel answers with
        // error code 302.
        assertTrue(out, out.contains("loginStatus \"PWD_ERROR\"") && out.contains("error " + AUTH + " login 302"));
        assertNull(prefs().getString("token", null));
    }

    @Test
    public void aNewMainActivityGetsEachEventOnce() {
        // listen collects one listen step per plugin event channel. Each has a trailing comma so
        // it can be placed in front of the next step.
        String listen = "", nim = "com.welvefen.nim_flutter/";
        String[] plugins = {"auth", "message", "system_message", "friend", "team"};
        for (String c : plugins) {
            listen += "{\"listen\":\"" + nim + c + "_event\"},";
        }
        // The first MainActivity is destroyed with its engine; the process stays and a new one starts.
        run(Host.launch(null, null), listen + "{\"destroy\":true}");
        Host h = Host.launch(null, null);
        // For these steps, the loop below requires at least one event line from each of the five
        // channels.
        String out = run(h, listen + login("alice"),
                call(nim + "friend_method", "addFriend", "{\"account\":\"bob\",\"verifyType\":0}"),
                call(nim + "team_method", "createTeam", "{\"teamType\":1,\"teamName\":\"C\",\"members\":[\"bob\"]}"),
                call(nim + "friend_method", "addFriend", "{\"account\":\"carol\",\"verifyType\":1}"), login("carol"));
        for (String c : plugins) {
            assertTrue(out, out.contains("event " + nim + c + "_event "));
        }
        // Only the new engine's plugins hear the SDK: no event comes twice.
        assertFalse(out, Pattern.compile("^(event .*)\n\\1$", Pattern.MULTILINE).matcher(out).find());
    }

    @Test
    public void userInfoOnlyForKnownAccounts() {
        Host h = Host.launch(null, null);
        String out = run(h, login("alice", "t1"),
                call(AUTH, "getUserInfo", "{\"account\":\"alice\"}"),
                call(AUTH, "getUserInfo", "{\"account\":\"nobody\"}"),
                call(AUTH, "getUserInfoList", "{\"accounts\":[\"nobody\",\"alice\"]}"),
                call(AUTH, "fetchUserInfo", "{\"accounts\":[\"alice\",\"nobody\"]}"),
                call(AUTH, "fetchUserInfo", "{\"accounts\":[\"nobody\"]}"));
        // A known account comes back with its account and gender 0; the escaped quotes show the
        // reply is a JSON string.
        assertTrue(out, out.contains("getUserInfo \"{\\\"account\\\":\\\"alice\\\",\\\"gender\\\":0}\""));
        // A lookup of a single unknown account gives null.
        assertTrue(out, out.contains("getUserInfo null"));
        // List lookups drop unknown accounts instead of returning null for them, so a list of only
        // unknown accounts gives "[]".
        assertTrue(out, out.contains("getUserInfoList \"[{\\\"account\\\":\\\"alice\\\",\\\"gender\\\":0}]\""));
        assertTrue(out, out.contains("fetchUserInfo \"[{\\\"account\\\":\\\"alice\\\",\\\"gender\\\":0}]\""));
        assertTrue(out, out.contains("fetchUserInfo \"[]\""));
    }

    @Test
    public void recordingWritesFileAndCacheIsMeasuredAndCleared() {
        Host h = Host.launch(null, null);
        String audio = "{\"fileTypes\":[3]}";
        String out = run(h, "{\"listen\":\"com.welvefen.nim_flutter/util_event\"}",
                call(UTIL, "getSizeOfDirCache", audio),
                call(UTIL, "recordForDuration", "null"), call(UTIL, "isRecording", "null"),
                "{\"wait\":2000}", call(UTIL, "stopRecord", "null"), call(UTIL, "isRecording", "null"));
        // The cache is empty before recording. recordForDuration answers 0, and eventType 0 on
        // util_event marks the start.
        assertTrue(out, out.contains("getSizeOfDirCache 0"));
        assertTrue(out, out.contains("recordForDuration 0") && out.contains("{\\\"eventType\\\":0}"));
        assertTrue(out, out.contains("isRecording true") && out.contains("isRecording false"));
        // The pattern runs on the raw transcript, where the payload's quotes appear as \". It
        // captures the path of the eventType 1 event (which contains no backslash) and its
        // duration.
        Matcher m = Pattern.compile("\\\\\"eventType\\\\\":1,\\\\\"data\\\\\":\\\\\"([^\\\\]+)\\\\\",\\\\\"duration\\\\\":(\\d+)").matcher(out);
        assertTrue(out, m.find());
        File file = new File(m.group(1));
        // The recorded file must not be empty, and its duration must fall in [2000, 2500), which
        // brackets the 2000 wait step.
        assertTrue(file.length() > 0 && Long.parseLong(m.group(2)) >= 2000 && Long.parseLong(m.group(2)) < 2500);

        // After recording, the size for fileTypes [3] equals the file's length, while types 0 and
        // 1 stay at 0.
        out = run(h, call(UTIL, "getSizeOfDirCache", audio), call(UTIL, "getSizeOfDirCache", "{\"fileTypes\":[0,1]}"));
        assertTrue(out, out.contains("getSizeOfDirCache " + file.length()) && out.contains("getSizeOfDirCache 0"));
        // clearDirCache answers 0 and deletes the recorded file.
        out = run(h, call(UTIL, "clearDirCache", audio), call(UTIL, "getSizeOfDirCache", audio));
        assertTrue(out, out.contains("clearDirCache 0") && out.contains("getSizeOfDirCache 0"));
        assertFalse(file.exists());

        // A cancelled recording sends eventType 3 and leaves no file; listFiles gives null if the
        // audio directory is absent, which is counted as zero.
        out = run(h, call(UTIL, "recordForDuration", "null"), call(UTIL, "cancelRecord", "null"));
        assertTrue(out, out.contains("{\\\"eventType\\\":3}"));
        File[] left = new File(com.netease.nimlib.sdk.NimServer.root(), "audio").listFiles();
        assertEquals(0, left == null ? 0 : left.length);
    }

    @Test
    public void registerAndUnknownMethods() {
        Host h = Host.launch(null, null);
        // The register channel and the method channels all answer unknown methods with
        // notImplemented.
        String out = run(h, call("com.welvefen.nim_flutter/register", "register", "null"),
                call("com.welvefen.nim_flutter/register", "nope", "null"), call(AUTH, "nope", "null"),
                call(UTIL, "nope", "null"));
        assertTrue(out, out.contains("reply com.welvefen.nim_flutter/register register true"));
        assertTrue(out, out.contains("notImplemented com.welvefen.nim_flutter/register nope")
                && out.contains("notImplemented " + AUTH + " nope") && out.contains("notImplemented " + UTIL + " nope"));
    }
}
