// Stand-in for the NetEase NIM SDK's VideoAttachment: a file attachment with size and length.
package com.netease.nimlib.sdk.msg.attachment;

import java.io.File;

public class VideoAttachment extends FileAttachment {
    private final int width;
    private final int height;
    private final long duration;

    public VideoAttachment(File file, String displayName, long duration, int width, int height) {
        super(file, displayName);
        this.duration = duration;
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public long getDuration() {
        return duration;
    }

    public String getThumbUrl() {
        return url == null ? null : url + "?vframe";
    }
}
