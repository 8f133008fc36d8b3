// Stand-in for the Baidu trace SDK's PushMessage: the trace service stand-in pushes no messages.
package com.baidu.trace.model;

public class PushMessage {
}
