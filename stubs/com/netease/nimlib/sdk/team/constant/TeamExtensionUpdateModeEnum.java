// Stand-in for the NetEase NIM SDK's TeamExtensionUpdateModeEnum: who may change the team's extension.
package com.netease.nimlib.sdk.team.constant;

public enum TeamExtensionUpdateModeEnum {
    Manager, All
}
