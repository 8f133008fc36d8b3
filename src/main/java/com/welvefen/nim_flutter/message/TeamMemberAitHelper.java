/*
 * Detects whether a message mentions an account by checking the "ait" list in the message's remote
 * extension. It also records the mentioning messages on a recent contact by writing their sorted
 * uuids under the same key, then saves the contact and notifies through the message service.
 */
package com.welvefen.nim_flutter.message;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @ 消息的识别与最近联系人上的标记。sendAitMessage 把被 @ 的账号放在远程扩展的 "ait" 列表里。
 */
public class TeamMemberAitHelper {

    private static final String KEY_AIT = "ait";

    // 消息的 ait 列表中是否有该账号
    public static boolean isAitMessage(IMMessage message, String account) {
        if (message == null || account == null || message.getRemoteExtension() == null) {
            return false;
        }
        Object ait = message.getRemoteExtension().get(KEY_AIT);
        // Any value other than a List under the key, such as a plain string, counts as no mention.
        return ait instanceof List && ((List<?>) ait).contains(account);
    }

    // 在最近联系人的扩展中标记有 @ 我的消息（值为这些消息的 uuid），并保存、通知
    public static void setRecentContactAited(RecentContact contact, Set<IMMessage> messages) {
        // Works on a copy of the existing extension, so other keys survive and the contact's own
        // map is not changed in place. An earlier "ait" entry is replaced, not merged.
        Map<String, Object> extension = contact.getExtension() == null ? new HashMap<>() : new HashMap<>(contact.getExtension());
        List<String> uuids = new ArrayList<>();
        for (IMMessage message : messages) {
            uuids.add(message.getUuid());
        }
        // Sorting means the same set of messages always produces the same list, whatever the
        // iteration order of the set.
        Collections.sort(uuids);
        extension.put(KEY_AIT, uuids);
        contact.setExtension(extension);
        NIMClient.getService(MsgService.class).updateRecentAndNotify(contact);
    }
}
