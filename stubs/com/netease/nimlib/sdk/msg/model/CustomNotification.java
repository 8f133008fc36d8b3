// Stand-in for the NetEase NIM SDK's CustomNotification: only observed (nothing in the app sends one).
package com.netease.nimlib.sdk.msg.model;

public class CustomNotification {
}
