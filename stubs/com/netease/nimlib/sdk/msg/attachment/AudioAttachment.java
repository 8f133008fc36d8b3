// Stand-in for the NetEase NIM SDK's AudioAttachment: a file attachment with its length in ms.
package com.netease.nimlib.sdk.msg.attachment;

import java.io.File;

public class AudioAttachment extends FileAttachment {
    private final long duration;

    public AudioAttachment(File file, long duration) {
        super(file, file.getName());
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }
}
