// Stand-in for the NetEase NIM SDK's TeamTypeEnum: the kind of team (normal, advanced).
package com.netease.nimlib.sdk.team.constant;

public enum TeamTypeEnum {
    Normal, Advanced
}
