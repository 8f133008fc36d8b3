// Stand-in for the NetEase NIM SDK's TeamUpdateModeEnum: who may change the team's profile.
package com.netease.nimlib.sdk.team.constant;

public enum TeamUpdateModeEnum {
    Manager, All
}
