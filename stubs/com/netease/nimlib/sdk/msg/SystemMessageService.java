// Stand-in for the NetEase NIM SDK's SystemMessageService: the logged-in account's system messages.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.msg.constant.SystemMessageStatus;
import com.netease.nimlib.sdk.msg.constant.SystemMessageType;
import com.netease.nimlib.sdk.msg.model.SystemMessage;

import java.util.List;

public interface SystemMessageService {
    InvocationFuture<List<SystemMessage>> querySystemMessages(int offset, int limit);
    InvocationFuture<List<SystemMessage>> querySystemMessageByType(List<SystemMessageType> types, int offset, int limit);
    int querySystemMessageUnreadCountBlock();
    int querySystemMessageUnreadCountByType(List<SystemMessageType> types);
    void resetSystemMessageUnreadCount();
    void resetSystemMessageUnreadCountByType(List<SystemMessageType> types);
    void setSystemMessageRead(long messageId);
    void setSystemMessageStatus(long messageId, SystemMessageStatus status);
    void deleteSystemMessage(long messageId);
    void clearSystemMessages();
    void clearSystemMessagesByType(List<SystemMessageType> types);
}
