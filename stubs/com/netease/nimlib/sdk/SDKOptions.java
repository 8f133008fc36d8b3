// Stand-in for the NetEase NIM SDK's SDKOptions: the options NIMClient.init takes.
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.mixpush.MixPushConfig;

public class SDKOptions {
    public String appKey;
    public String sdkStorageRootPath;
    public MixPushConfig mixPushConfig;
    public boolean preloadAttach;
    public boolean disableAwake;
}
