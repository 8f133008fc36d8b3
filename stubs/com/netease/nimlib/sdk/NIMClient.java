// Stand-in for the NetEase NIM SDK's NIMClient: init (a new process of the in-process service), services, status.
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.LoginInfo;

import java.io.File;

public class NIMClient {
    public static void init(Context context, LoginInfo info, SDKOptions options) {
        // Throws without options.appKey; the real SDK can also read the appKey from the manifest.
        if (options == null || options.appKey == null || options.appKey.isEmpty()) {
            throw new IllegalArgumentException("appKey is required");
        }
        if (options.sdkStorageRootPath == null) {
            options.sdkStorageRootPath = new File(context.getCacheDir(), "nim").getPath();
        }
        NimServer.reset(options, context.getApplicationContext());
        if (info != null) {
            NimServer.login(info);
        }
    }

    public static <T> T getService(Class<T> api) {
        return NimServer.service(api);
    }

    public static StatusCode getStatus() {
        return NimServer.status();
    }
}
