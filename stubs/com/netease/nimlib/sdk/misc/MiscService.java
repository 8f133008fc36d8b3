// Stand-in for the NetEase NIM SDK's MiscService: cache sizes and clearing on the real files under sdkStorageRootPath.
package com.netease.nimlib.sdk.misc;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NimServer;

import java.io.File;
import java.util.List;

public class MiscService {
    // startTime/endTime bound the files' modification times; 0 and 0 take every file.
    public InvocationFuture<Long> getSizeOfDirCache(List<DirCacheFileType> types, long startTime, long endTime) {
        long size = 0;
        for (DirCacheFileType type : types) {
            size += walk(new File(NimServer.root(), type.dir), startTime, endTime, false);
        }
        return NimServer.done(200, size);
    }

    public InvocationFuture<Void> clearDirCache(List<DirCacheFileType> types, long startTime, long endTime) {
        for (DirCacheFileType type : types) {
            walk(new File(NimServer.root(), type.dir), startTime, endTime, true);
        }
        return NimServer.done(200, null);
    }

    private static long walk(File f, long start, long end, boolean delete) {
        File[] children = f.listFiles();
        if (children == null) {
            boolean inRange = f.isFile() && (end <= 0 || f.lastModified() >= start && f.lastModified() <= end);
            long size = inRange ? f.length() : 0;
            if (inRange && delete) {
                f.delete();
            }
            return size;
        }
        long size = 0;
        for (File c : children) {
            size += walk(c, start, end, delete);
        }
        return size;
    }
}
