/*
 * Message tests for nim_flutter. alice sends on one host; the test then logs out and logs bob in
 * on the same host to see what arrived. send builds a sendMessage call for sessionType 1 with
 * extra fields spliced in. uuid pulls the first uuid from an unquoted transcript, all collects a
 * regex's first group over every match, and file writes test bytes into the app cache. The tests
 * cover each message type and its incoming copy, calls addressed by uuid, history paging and
 * search, recent contacts and unread counts, team mentions and attachment download.
 */
package com.welvefen.nim_flutter;

import static com.welvefen.nim_flutter.NimCoreTest.call;
import static com.welvefen.nim_flutter.NimCoreTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import example.Host;

@RunWith(RobolectricTestRunner.class)
public class NimMessageTest {
    private static final String M = "com.welvefen.nim_flutter/message_method";
    private static final String LISTEN = "{\"listen\":\"com.welvefen.nim_flutter/message_event\"}";
    /**
     * LOGOUT goes between two logins so the host ends one account's session before the next
     * account logs in.
     */
    private static final String LOGOUT = call(NimCoreTest.AUTH, "logout", "null");

    private static String run(Host h, String... steps) {
        return NimCoreTest.unquoted(h, steps);
    }

    private static String send(int type, String to, String more) {
        // more must begin with a comma, since it is appended after sessionType inside the object.
        return call(M, "sendMessage", "{\"msgType\":" + type + ",\"sessionId\":\"" + to + "\",\"sessionType\":1" + more + "}");
    }

    private static String text(String to, String content) {
        return send(1, to, ",\"content\":\"" + content + "\"");
    }

    private static String uuid(Host h, String... steps) {
        // Runs the steps and takes the first uuid in their transcript, so the wanted message's
        // uuid must come first. If no uuid is found, the test fails.
        Matcher m = Pattern.compile("\"uuid\":\"(\\w+)\"").matcher(run(h, steps));
        assertTrue(m.find());
        return m.group(1);
    }

    private static List<String> all(String regex, String s) {
        List<String> found = new ArrayList<>();
        // Returns group 1 of every match in order, which lets tests compare whole lists of
        // contents or counts.
        Matcher m = Pattern.compile(regex).matcher(s);
        while (m.find()) {
            found.add(m.group(1));
        }
        return found;
    }

    private static File file(String name, byte[] bytes) throws IOException {
        // Writes into the app's cache directory, overwriting any file already there with that
        // name.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(f.toPath(), bytes);
        return f;
    }

    @Test
    public void everyTypeIsSentAndReachesTheReceiver() throws IOException {
        Host h = Host.launch(null, null);
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A real 8 by 6 PNG, so the image message can report its byte size and dimensions.
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File doc = file("d.txt", "hello".getBytes());
        // Sends one message each of types 1 to 6, 9 and 12. The final call has no msgType; it
        // answers null and sends nothing.
        String out = run(h, LISTEN, login("alice", "t1"), text("bob", "hi bob"),
                send(2, "bob", ",\"imagePath\":\"" + png + "\""),
                send(3, "bob", ",\"audioPath\":\"" + file("a.aac", new byte[40]) + "\",\"duration\":1200"),
                send(4, "bob", ",\"videoPath\":\"" + file("v.mp4", new byte[90]) + "\",\"duration\":3000,\"width\":640,\"height\":360"),
                send(5, "bob", ",\"latitude\":31.23,\"longitude\":121.47,\"address\":\"上海\""),
                send(6, "bob", ",\"filePath\":\"" + doc + "\""),
                send(9, "bob", ",\"content\":\"注意\",\"enableUnreadCount\":false,\"setSuccess\":true"),
                send(12, "bob", ",\"type\":2,\"data\":\"{\\\"content\\\":\\\"hello\\\"}\""),
                call(M, "sendMessage", "{\"sessionId\":\"bob\",\"sessionType\":1}"));
        // The text message reaches success status.
        assertTrue(out, out.contains("\"content\":\"hi bob\"") && out.contains("\"msgStatus\":\"success\""));
        // The image carries the PNG's byte size and its pixel dimensions.
        assertTrue(out, out.contains("\"size\":" + png.length()) && out.contains("\"width\":8,\"height\":6"));
        assertTrue(out, out.contains("\"duration\":1200") && out.contains("\"width\":640,\"height\":360,\"duration\":3000"));
        // the video's JSON carries the file fields too (path, size, md5, url ... fileName)
        assertTrue(out, out.contains(".mp4\",\"width\":640,\"height\":360,\"duration\":3000"));
        // The location keeps its address, and the file message carries an md5 field.
        assertTrue(out, out.contains("\"address\":\"上海\"") && out.contains("\"md5\":\"5d41402abc4b2a76b9719d911017c592\""));
        // The type 9 message shows its content as msgAttachment, and the type 12 message uses a
        // fixed placeholder as its content.
        assertTrue(out, out.contains("\"msgAttachment\":\"注意\"") && out.contains("\"content\":\"[自定义文本]\""));
        assertTrue(out, out.contains("reply " + M + " sendMessage null"));
        // Each of the eight sent messages gives one eventType 0 on alice's message_event, and she
        // receives nothing of type 1.
        assertEquals(8, all("(\"eventType\":0)", out).size());
        assertFalse(out, out.contains("\"eventType\":1"));

        // bob's messages wait for his login; the tip gathers no unread count.
        out = run(h, LOGOUT, login("bob", "t2"), call(M, "queryRecentContacts", "{}"), call(M, "getTotalUnreadCount", "null"));
        // bob receives eight eventType 1 events, each a list that starts with a message in alice's
        // session.
        assertEquals(8, all("\"eventType\":1,\"data\":\"\\[\\{\"uuid\":\"\\w+\",\"sessionId\":\"(alice)\"", out).size());
        assertTrue(out, out.contains("\"direction\":\"In\"") && out.contains("\"fromAccount\":\"alice\""));
        assertTrue(out, out.contains("\"contactId\":\"alice\"") && out.contains("\"content\":\"hello\""));
        // The unread count is 7: eight messages minus the type 9 one sent with enableUnreadCount
        // false.
        assertTrue(out, out.contains("\"unreadCount\":7") && out.contains("getTotalUnreadCount 7"));
    }

    @Test
    public void callsByUuid() {
        Host h = Host.launch(null, null);
        // The sent message's reply is kept as "first"; later calls name its uuid.
        String out = run(h, LISTEN, login("alice", "t1"), text("bob", "one").replaceFirst("}$", ",\"keep\":\"first\"}"),
                call(M, "reSendMessage", "{\"uuid\":\"$first.uuid\"}"),
                call(M, "createForwardMessage", "{\"uuid\":\"$first.uuid\",\"sessionType\":1,\"targetSessionId\":\"carol\",\"targetSessionType\":1}"),
                call(M, "sendAitMessage", "{\"msgType\":1,\"sessionId\":\"bob\",\"sessionType\":1,\"content\":\"@bob\",\"aitAccounts\":[\"bob\"]}"),
                call(M, "revokeMessage", "{\"uuid\":\"$first.uuid\"}"),
                call(M, "queryMessageListByUuid", "{\"uuidList\":[\"$first.uuid\"]}"));
        // Resending and forwarding the kept message answer 0, while a mention in a sessionType 1
        // session answers -1.
        assertTrue(out, out.contains("reSendMessage 0") && out.contains("createForwardMessage 0") && out.contains("sendAitMessage -1"));
        // After the revoke, the message is no longer found by its uuid.
        assertTrue(out, out.contains("revokeMessage 0") && out.contains("queryMessageListByUuid \"[]\""));
        for (String method : new String[]{"reSendMessage", "revokeMessage", "sendMessageReceipt", "downloadAttachment",
                "setMessageLocalExt", "deleteChattingHistory", "createForwardMessage"}) {
            // Every method in the loop gets the same args and answers -1 for the unknown uuid.
            out = run(h, call(M, method, "{\"uuid\":\"nope\",\"sessionId\":\"bob\",\"sessionType\":1,\"targetSessionType\":1}"));
            assertTrue(out, out.contains(method + " -1"));
        }

        // second comes from its own run, so uuid() sees only this message.
        String second = uuid(h, text("bob", "two"));
        // When bob logs in, he receives the first message's revoke as eventType 7, then sends a
        // read receipt for the second.
        out = run(h, LOGOUT, login("bob", "t2"), call(M, "sendMessageReceipt", "{\"uuid\":\"" + second + "\",\"sessionId\":\"alice\"}"));
        assertTrue(out, out.contains("\"eventType\":7,\"revokeAccount\":\"\"alice\"\"") && out.contains("sendMessageReceipt 0"));
        // alice then gets eventType 8 for bob's session, and the second message shows remoteRead
        // true.
        out = run(h, LOGOUT, login("alice", "t1"), call(M, "queryMessageListByUuid", "{\"uuidList\":[\"" + second + "\"]}"));
        assertTrue(out, out.contains("\"eventType\":8,\"data\":\"[{\"sessionId\":\"bob\",\"time\":"));
        assertTrue(out, out.contains("\"remoteRead\":true"));
    }

    @Test
    public void historyQueriesAndSearch() {
        Host h = Host.launch(null, null);
        run(h, login("alice", "t1"));
        String[] ids = new String[5];
        // Five texts from "msg 0 even" to "msg 4 even"; only even indices get " even", so a search
        // can match some of them.
        for (int i = 0; i < 5; i++) {
            ids[i] = uuid(h, text("bob", "msg " + i + (i % 2 == 0 ? " even" : "")));
        }
        String session = "\"sessionId\":\"bob\",\"sessionType\":1";
        String out = run(h, call(M, "queryMessageListEx", "{" + session + ",\"limit\":3,\"queryDirection\":0}"),
                call(M, "queryMessageListEx", "{\"uuid\":\"" + ids[1] + "\"," + session + ",\"limit\":10,\"queryDirection\":1}"),
                call(M, "queryMessageListEx", "{" + session + ",\"limit\":10,\"msgType\":2,\"order\":0}"));
        // Results come newest first. The first query gives the latest three. The second gives
        // those newer than ids[1], excluding the anchor. The msgType 2 filter finds nothing
        // because every message is type 1.
        assertEquals(List.of("msg 4 even", "msg 3", "msg 2 even", "msg 4 even", "msg 3", "msg 2 even"), all("\"content\":\"([^\"]+)\"", out));
        assertTrue(out, out.contains("queryMessageListEx \"[]\""));

        out = run(h, call(M, "pullMessageHistory", "{\"uuid\":\"" + ids[3] + "\"," + session + ",\"limit\":2,\"persist\":true}"),
                call(M, "searchMessageHistory", "{" + session + ",\"keyword\":\"EVEN\",\"limit\":2}"),
                call(M, "searchMessageHistory", "{" + session + ",\"keyword\":\"msg 1\",\"limit\":5,\"time\":" + Long.MAX_VALUE + "}"),
                call(M, "pullMessageHistory", "{\"uuid\":\"" + ids[1] + "\"," + session + ",\"limit\":2,\"persist\":true,\"toTime\":" + Long.MAX_VALUE + ",\"queryDirection\":1}"),
                call(M, "pullMessageHistory", "{\"uuid\":\"" + ids[1] + "\"," + session + ",\"limit\":2,\"persist\":true,\"toTime\":" + Long.MAX_VALUE + ",\"queryDirection\":1,\"msgType\":2}"));
        // Pulling before ids[3] gives msg 2 and msg 1. Searching "EVEN" matches " even" whatever
        // the case and keeps the newest two. "msg 1" finds one. Pulling after ids[1] in direction
        // 1 gives msg 2 and then msg 3, oldest first.
        assertEquals(List.of("msg 2 even", "msg 1", "msg 4 even", "msg 2 even", "msg 1", "msg 2 even", "msg 3"), all("\"content\":\"([^\"]+)\"", out));
        // The type-filtered pull is the last step, so its empty list ends the transcript.
        assertTrue(out, out.endsWith("pullMessageHistory \"[]\""));

        out = run(h, call(M, "setMessageLocalExt", "{\"uuid\":\"" + ids[0] + "\",\"localExt\":{\"seen\":true}}"),
                call(M, "deleteChattingHistory", "{\"uuid\":\"" + ids[4] + "\"}"),
                call(M, "queryMessageListEx", "{" + session + ",\"limit\":1,\"queryDirection\":0}"),
                call(M, "queryMessageListByUuid", "{\"uuidList\":[\"" + ids[0] + "\"]}"),
                call(M, "clearChattingHistory", "{" + session + "}"),
                call(M, "pullMessageHistory", "{" + session + ",\"limit\":5,\"persist\":false}"));
        assertTrue(out, out.contains("setMessageLocalExt 0") && out.contains("deleteChattingHistory 0"));
        // With ids[4] deleted, msg 3 is the newest message left.
        assertTrue(out, out.contains("\"content\":\"msg 3\"") && !out.contains("msg 4"));
        // The local extension set on ids[0] is returned by the lookup by uuid.
        assertTrue(out, out.contains("\"localExt\":{\"seen\":true}"));
        // Clearing the session's history leaves nothing to pull.
        assertTrue(out, out.contains("clearChattingHistory 0") && out.contains("pullMessageHistory \"[]\""));
    }

    @Test
    public void recentContactsUnreadAndChattingAccount() {
        Host h = Host.launch(null, null);
        String bob = "\"sessionId\":\"bob\",\"sessionType\":1";
        // An empty contact for bob is added, pinned, unpinned and deleted, and its tag is checked
        // after each step.
        String out = run(h, LISTEN, login("alice", "t1"), call(M, "addEmptyRecentContact", "{" + bob + "}"),
                call(M, "topRecentAndNotify", "{" + bob + ",\"top\":true}"),
                call(M, "queryRecentContact", "{" + bob + "}"),
                call(M, "topRecentAndNotify", "{" + bob + ",\"top\":false}"),
                call(M, "queryRecentContact", "{" + bob + "}"),
                call(M, "deleteRecentContact", "{" + bob + "}"),
                call(M, "queryRecentContact", "{" + bob + "}"),
                call(M, "enableMixPush", "{\"on\":false}"), call(M, "isEnableMixPush", "null"),
                call(M, "nope", "null"));
        // The empty contact has type P2P, time 0, no unread messages and tag 0.
        assertTrue(out, out.contains("addEmptyRecentContact \"{\"contactId\":\"bob\",\"sessionType\":\"P2P\",\"time\":0,\"unreadCount\":0,\"tag\":0}\""));
        // Pinning sets tag 1, and a tag 0 appearing after that first tag 1 shows that unpinning
        // clears it.
        assertTrue(out, out.contains("\"tag\":1}") && out.indexOf("\"tag\":0}", out.indexOf("\"tag\":1}")) > 0);
        // A message_event of type 6 names bob, and after the delete the contact query answers
        // null.
        assertTrue(out, out.contains("\"eventType\":6,\"data\":\"bob\"") && out.contains("queryRecentContact null"));
        assertTrue(out, out.contains("isEnableMixPush false") && out.contains("notImplemented " + M + " nope"));

        // alice's session on bob's screen gathers no unread count; after he leaves it, it does.
        run(h, LOGOUT, login("bob", "t2"), call(M, "setChattingAccount", "{\"type\":0,\"sessionId\":\"alice\",\"sessionType\":1}"),
                LOGOUT, login("alice", "t1"), text("bob", "on screen"), LOGOUT, login("bob", "t2"));
        // Type 0 makes alice bob's chatting account, and the setting lasts through the logouts in
        // between; type 2 clears it.
        out = run(h, call(M, "getTotalUnreadCount", "null"), call(M, "setChattingAccount", "{\"type\":2}"),
                LOGOUT, login("alice", "t1"), text("bob", "later"), LOGOUT, login("bob", "t2"),
                call(M, "getTotalUnreadCount", "null"), call(M, "clearUnreadCount", "{\"sessionId\":\"alice\",\"sessionType\":1}"),
                call(M, "getTotalUnreadCount", "null"));
        // "on screen" adds nothing, giving 0; "later" adds one, giving 1; clearUnreadCount for
        // alice's session brings it back to 0.
        assertEquals(List.of("0", "1", "0"), all("getTotalUnreadCount (\\d+)", out));
    }

    @Test
    public void teamAitMessageMarksTheMentionedAccountsContact() {
        Host h = Host.launch(null, null);
        String out = run(h, login("alice", "t1"), call("com.welvefen.nim_flutter/team_method", "createTeam",
                "{\"teamType\":0,\"teamName\":\"crew\",\"postscript\":\"hi\",\"members\":[\"bob\"]}"));
        // The team id is the first "id" in the createTeam transcript.
        String team = all("\"id\":\"(\\w+)\"", out).get(0);
        // sessionType 2 targets the team, and the mention lists bob.
        String at = "\"msgType\":1,\"sessionId\":\"" + team + "\",\"sessionType\":2,\"content\":\"@bob look\",\"aitAccounts\":[\"bob\"]";
        // uuid() takes the first uuid printed by these two steps; the query returns the newest
        // team message.
        String id = uuid(h, call(M, "sendAitMessage", "{" + at + "}"), call(M, "queryMessageListEx",
                "{\"sessionId\":\"" + team + "\",\"sessionType\":2,\"limit\":1,\"queryDirection\":0}"));
        out = run(h, LOGOUT, LISTEN, login("bob", "t2"), call(M, "queryRecentContacts", "{}"),
                call(M, "queryRecentContact", "{\"sessionId\":\"" + team + "\",\"sessionType\":2}"));
        // bob's team contact carries the mention text and an ait extension listing that message's
        // uuid.
        assertTrue(out, out.contains("\"content\":\"@bob look\"") && out.contains("\"extension\":{\"ait\":[\"" + id + "\"]}"));
    }

    @Test
    public void receiverDownloadsAttachmentIntoStorage() throws IOException {
        Host h = Host.launch(null, null);
        // "quarterly" is nine bytes, the size expected after the download.
        File doc = file("report.txt", "quarterly".getBytes());
        String id = uuid(h, login("alice", "t1"), send(6, "bob", ",\"filePath\":\"" + doc + "\""));
        // Storage for fileTypes [5] is empty before the download and holds nine bytes after it.
        String out = run(h, LOGOUT, LISTEN, login("bob", "t2"), call(NimCoreTest.UTIL, "getSizeOfDirCache", "{\"fileTypes\":[5]}"),
                call(M, "downloadAttachment", "{\"uuid\":\"" + id + "\"}"),
                call(NimCoreTest.UTIL, "getSizeOfDirCache", "{\"fileTypes\":[5]}"),
                call(M, "queryMessageListByUuid", "{\"uuidList\":[\"" + id + "\"]}"));
        assertTrue(out, out.contains("getSizeOfDirCache 0") && out.contains("downloadAttachment 0") && out.contains("getSizeOfDirCache 9"));
        // Download progress arrives as eventType 2, with transferred equal to total.
        assertTrue(out, out.contains("\"eventType\":2,\"data\":\"{\"uuid\":\"" + id + "\",\"transferred\":9,\"total\":9}"));
        // The first path in the transcript is the downloaded file. It must lie under the SDK root
        // and hold the original text.
        String path = all("\"path\":\"([^\"]+)\"", out).get(0);
        assertTrue(path, path.startsWith(com.netease.nimlib.sdk.NimServer.root().getPath()));
        assertEquals("quarterly", new String(Files.readAllBytes(new File(path).toPath())));
    }
}
