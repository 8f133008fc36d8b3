// Stand-in for the NetEase NIM SDK's TeamAllMuteModeEnum: the team-wide mute mode.
package com.netease.nimlib.sdk.team.constant;

public enum TeamAllMuteModeEnum {
    Cancel, MuteNormal
}
