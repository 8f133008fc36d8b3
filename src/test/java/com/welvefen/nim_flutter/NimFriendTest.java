/*
 * Friend and system-message tests for nim_flutter. Each test runs on its own host, listening on
 * friend_event and system_message_event. One host switches accounts by logging in again, so a
 * request sent while alice is logged in is seen when bob logs in next. Transcripts go through
 * NimCoreTest.unquoted so payloads can be matched as plain JSON. The helpers build friend_method
 * and system_message_method call steps. Calls that have nothing to act on answer -1, and an
 * unknown method answers notImplemented.
 */
package com.welvefen.nim_flutter;

import static com.welvefen.nim_flutter.NimCoreTest.login;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import example.Host;

@RunWith(RobolectricTestRunner.class)
public class NimFriendTest {
    private static final String FRIEND = "com.welvefen.nim_flutter/friend_method";
    private static final String SYS = "com.welvefen.nim_flutter/system_message_method";
    /**
     * Two listen steps joined by a comma, usable as one entry in a step list.
     */
    private static final String LISTEN = "{\"listen\":\"com.welvefen.nim_flutter/friend_event\"},"
            + "{\"listen\":\"com.welvefen.nim_flutter/system_message_event\"}";

    private static String run(Host h, String... steps) {
        return NimCoreTest.unquoted(h, steps);
    }

    private static String friend(String method, String args) {
        return NimCoreTest.call(FRIEND, method, args);
    }

    private static String sys(String method, String args) {
        return NimCoreTest.call(SYS, method, args);
    }

    private static String add(String account, int verifyType) {
        // msg is "hi " plus the target, so add("bob", 1) carries "hi bob", which the request and
        // its system message must echo. As the tests show, verifyType 0 adds a friend directly and
        // 1 sends a request.
        return friend("addFriend", "{\"account\":\"" + account + "\",\"msg\":\"hi " + account + "\",\"verifyType\":" + verifyType + "}");
    }

    private static String ack(String account, boolean agree) {
        // With agree false, the pending request from account is rejected.
        return friend("ackAddFriendRequest", "{\"account\":\"" + account + "\",\"agree\":" + agree + "}");
    }

    private static String of(String account) {
        return "{\"account\":\"" + account + "\"}";
    }

    @Test
    public void verifyRequestReachesTheOtherAccountAndAgreeingMakesFriends() {
        Host h = Host.launch(null, null);
        // login("bob") replaces alice's session on the same host. bob then reads his system
        // messages and accepts alice.
        String out = run(h, LISTEN, login("alice"), add("bob", 1), login("bob"),
                sys("querySystemMessageUnreadCount", "{}"), sys("querySystemMessages", "{\"offset\":0,\"limit\":10}"),
                ack("alice", true), friend("isMyFriend", of("alice")), friend("getFriendAccounts", "null"));
        // Sending the request answers 0.
        assertTrue(out, out.contains("reply " + FRIEND + " addFriend 0"));
        // bob gets the request when he logs in (ReceiveAddFriendRequest, 4), then the unread count (5)
        assertTrue(out, out.contains("{\"eventType\":4,") && out.contains("\"msg\":\"hi bob\""));
        // There is one unread system message, reported both as the eventType 5 count and by
        // querySystemMessageUnreadCount.
        assertTrue(out, out.contains("{\"eventType\":5,\"data\":1}") && out.contains("querySystemMessageUnreadCount 1"));
        // The stored message has id 1 and type AddFriend, and goes from alice to bob with her
        // text. It starts in status init and unread, and its attach object names the
        // receive-verify event.
        assertTrue(out, out.contains("querySystemMessages \"[{\"messageId\":1,\"type\":\"AddFriend\",\"fromAccount\":\"alice\",\"targetId\":\"bob\",\"content\":\"hi bob\""));
        assertTrue(out, out.contains("\"status\":\"init\",\"unread\":true,\"attachObject\":{\"account\":\"alice\",\"event\":\"RECV_ADD_FRIEND_VERIFY"));
        // Accepting answers 0 and makes alice bob's friend at once.
        assertTrue(out, out.contains("ackAddFriendRequest 0") && out.contains("isMyFriend true"));
        assertTrue(out, out.contains("getFriendAccounts \"[{\"account\":\"alice\""));
        // friend_event eventType 0 lists alice as added, with nothing deleted.
        assertTrue(out, out.contains("{\"eventType\":0,\"data\":\"{\"addedOrUpdatedFriends\":[{\"account\":\"alice\"}],\"deletedFriends\":[]}\"}"));
        // the answer reaches alice (ReceiveAgreeAddFriend, 2); bob's request is marked passed
        out = run(h, login("alice"), friend("isMyFriend", of("bob")));
        assertTrue(out, out.contains("{\"eventType\":2,") && out.contains("isMyFriend true"));
        out = run(h, login("bob"), sys("querySystemMessages", "{\"offset\":0,\"limit\":10}"));
        // Once accepted, bob's stored request shows status passed.
        assertTrue(out, out.contains("\"status\":\"passed\""));
    }

    @Test
    public void rejectedRequestAndRefusedCallsAnswerMinusOne() {
        Host h = Host.launch(null, null);
        // bob rejects the request, then tries to accept it, to delete alice, to unblock her and to
        // rename her, none of which has anything to act on. alice then logs in to see the outcome.
        String out = run(h, LISTEN, login("alice"), add("bob", 1), login("bob"), ack("alice", false),
                ack("alice", true), friend("deleteFriend", of("alice")), friend("removeFromBlackList", of("alice")),
                friend("updateFriendFields", "{\"account\":\"alice\",\"alias\":\"A\"}"), login("alice"),
                friend("isMyFriend", of("bob")), friend("unknown", "null"));
        assertTrue(out, out.contains("ackAddFriendRequest 0"));
        // no request left to answer, no friend to delete or rename, nobody blacklisted
        assertTrue(out, out.contains("ackAddFriendRequest -1") && out.contains("deleteFriend -1"));
        assertTrue(out, out.contains("removeFromBlackList -1") && out.contains("updateFriendFields -1"));
        // alice receives eventType 3 carrying the reject event, and she and bob are not friends.
        assertTrue(out, out.contains("{\"eventType\":3,") && out.contains("RECV_REJECT_ADD_FRIEND") && out.contains("isMyFriend false"));
        assertTrue(out, out.contains("notImplemented " + FRIEND + " unknown"));
    }

    @Test
    public void directAddNotifiesAndAliasAndDeleteChangeTheFriendList() {
        Host h = Host.launch(null, null);
        // verifyType 0 makes bob alice's friend without a request, and the alias is then set on
        // him.
        String out = run(h, LISTEN, login("alice"), add("bob", 0),
                friend("updateFriendFields", "{\"account\":\"bob\",\"alias\":\"Bobby\"}"),
                friend("getFriendAccounts", "null"), friend("getFriendByAccount", of("bob")));
        assertTrue(out, out.contains("addFriend 0") && out.contains("updateFriendFields 0"));
        // The alias appears in the friend list, in the single lookup and in the friend_event
        // update.
        assertTrue(out, out.contains("getFriendAccounts \"[{\"account\":\"bob\"") && out.contains("\"alias\":\"Bobby\"}]\""));
        assertTrue(out, out.contains("getFriendByAccount \"{\"account\":\"bob\"") && out.contains("\"alias\":\"Bobby\"}\""));
        assertTrue(out, out.contains("\"addedOrUpdatedFriends\":[{\"account\":\"bob\",\"alias\":\"Bobby\"}]"));
        // On bob's side, alice is also a friend; he then deletes her.
        out = run(h, login("bob"), friend("isMyFriend", of("alice")), friend("deleteFriend", of("alice")),
                friend("getFriendAccounts", "null"), friend("getFriendByAccount", of("alice")),
                friend("getFriendByAccount", of("nobody")));
        // bob learns of the direct add (ReceiveAddFriendDirect, 1); the delete reaches friend_event
        assertTrue(out, out.contains("{\"eventType\":1,") && out.contains("isMyFriend true"));
        // no longer a friend / no such user: null
        assertTrue(out, out.split("getFriendByAccount null", -1).length == 3);
        // The split check above counts null lookups. Two occurrences give three pieces, and limit
        // -1 keeps the empty piece after the transcript's last line, which is itself a null
        // lookup.
        assertTrue(out, out.contains("deleteFriend 0") && out.contains("getFriendAccounts \"[]\""));
        // The delete reaches friend_event as deletedFriends listing alice.
        assertTrue(out, out.contains("\"deletedFriends\":[\"alice\"]"));
    }

    @Test
    public void blackListAndMuteList() {
        Host h = Host.launch(null, null);
        // carol is blacklisted and dave muted; neither is a friend in this test.
        String out = run(h, LISTEN, login("alice"), friend("addToBlackList", of("carol")),
                friend("isInBlackList", of("carol")), friend("getBlackList", "null"),
                friend("removeFromBlackList", of("carol")), friend("isInBlackList", of("carol")),
                friend("setMessageNotify", "{\"account\":\"dave\",\"notify\":false}"),
                friend("isNeedMessageNotify", of("dave")), friend("getMuteList", "null"),
                friend("setMessageNotify", "{\"account\":\"dave\",\"notify\":true}"), friend("getMuteList", "null"));
        assertTrue(out, out.contains("addToBlackList 0") && out.contains("isInBlackList true"));
        assertTrue(out, out.contains("getBlackList \"[{\"account\":\"carol\""));
        assertTrue(out, out.contains("removeFromBlackList 0") && out.contains("isInBlackList false"));
        // Blacklist changes arrive on friend_event under addedAccounts and RemovedAccounts, the
        // second key capitalised.
        assertTrue(out, out.contains("\"addedAccounts\":[\"carol\"]") && out.contains("\"RemovedAccounts\":[\"carol\"]"));
        assertTrue(out, out.contains("isNeedMessageNotify false") && out.contains("getMuteList \"[{\"account\":\"dave\""));
        // Each notify change sends eventType 2 with isMute as the opposite of notify. For example,
        // notify false gives isMute true.
        assertTrue(out, out.contains("\"eventType\":2,") && out.contains("\"isMute\":true") && out.contains("\"isMute\":false"));
        // Turning notify back on empties the mute list.
        assertTrue(out, out.contains("getMuteList \"[]\""));
    }

    @Test
    public void systemMessagesByTypePageReadStatusAndDelete() {
        Host h = Host.launch(null, null);
        // bob's box gets id 1 from alice's direct add, then id 2 from carol's request, and LISTEN
        // comes only after bob logs in. The steps then page and filter the box, mark id 1 read,
        // set id 2 to status 3, reset the unread count for type 4, delete id 2 and clear type 4.
        String out = run(h, login("alice"), add("bob", 0), login("carol"), add("bob", 1), login("bob"), LISTEN,
                sys("querySystemMessages", "{\"offset\":0,\"limit\":1}"),
                sys("querySystemMessages", "{\"offset\":5,\"limit\":10}"),
                sys("querySystemMessages", "{\"offset\":0,\"limit\":10,\"systemMessageTypes\":[0,2]}"),
                sys("querySystemMessageUnreadCount", "{\"systemMessageTypes\":[4]}"),
                sys("setSystemMessageRead", "{\"isAll\":false,\"messageId\":1}"),
                sys("querySystemMessageUnreadCount", "{}"),
                sys("setSystemMessageStatus", "{\"messageId\":\"2\",\"status\":3}"),
                sys("resetSystemMessageUnreadCountByType", "{\"systemMessageTypes\":[4]}"),
                sys("querySystemMessages", "{\"offset\":0,\"limit\":1,\"systemMessageTypes\":[4]}"),
                sys("deleteSystemMessage", "{\"isAll\":false,\"messageId\":2}"),
                sys("querySystemMessages", "{\"offset\":0,\"limit\":10}"),
                sys("clearSystemMessagesByType", "{\"systemMessageTypes\":[4]}"),
                sys("querySystemMessages", "{\"offset\":0,\"limit\":10}"), sys("unknown", "null"));
        // newest first: carol's request (id 2) before alice's direct add (id 1)
        assertTrue(out, out.contains("querySystemMessages \"[{\"messageId\":2,"));
        // an out-of-range page, a type selection with nothing in it and the cleared box are empty
        assertTrue(out, out.split("querySystemMessages \"\\[\\]\"").length == 4);
        // The split check above needs three empty pages: offset 5, types 0 and 2, and after the
        // clear. That gives four pieces, and the unknown step after the last page keeps text
        // behind it. The unread count goes from 2 to 1 once id 1 is read.
        assertTrue(out, out.contains("querySystemMessageUnreadCount 2") && out.contains("querySystemMessageUnreadCount 1"));
        // Marking id 1 read sends count 1, and resetting type 4 sends count 0.
        assertTrue(out, out.contains("{\"eventType\":5,\"data\":1}") && out.contains("{\"eventType\":5,\"data\":0}"));
        // Status 3 shows as ignored, and after the reset id 2 is no longer unread.
        assertTrue(out, out.contains("\"status\":\"ignored\",\"unread\":false"));
        // Once id 2 is deleted, id 1 heads the list.
        assertTrue(out, out.contains("querySystemMessages \"[{\"messageId\":1,"));
        assertTrue(out, out.contains("deleteSystemMessage 0") && out.contains("clearSystemMessagesByType 0"));
        assertTrue(out, out.contains("notImplemented " + SYS + " unknown"));
    }
}
