// Stand-in for the NetEase NIM SDK's DirCacheFileType: the cache folders under sdkStorageRootPath.
package com.netease.nimlib.sdk.misc;

public enum DirCacheFileType {
    IMAGE("image"), VIDEO("video"), THUMB("thumb"), AUDIO("audio"), LOG("log"), OTHER("file");

    public final String dir;

    DirCacheFileType(String dir) {
        this.dir = dir;
    }
}
