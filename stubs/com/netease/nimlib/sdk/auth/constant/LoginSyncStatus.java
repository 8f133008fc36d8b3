// Stand-in for the NetEase NIM SDK's LoginSyncStatus: data sync progress after login.
package com.netease.nimlib.sdk.auth.constant;

public enum LoginSyncStatus {
    BEGIN_SYNC, SYNC_COMPLETED
}
