// Stand-in for the NetEase NIM SDK's BroadcastMessage: only observed (nothing in the app sends one).
package com.netease.nimlib.sdk.msg.model;

public class BroadcastMessage {
}
