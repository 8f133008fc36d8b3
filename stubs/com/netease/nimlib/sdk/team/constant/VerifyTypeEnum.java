// Stand-in for the NetEase NIM SDK's VerifyTypeEnum: how applications to join a team are handled.
package com.netease.nimlib.sdk.team.constant;

public enum VerifyTypeEnum {
    Free, Apply, Private
}
