// Stand-in for the NetEase NIM SDK's RecordType: the audio format of a recording.
package com.netease.nimlib.sdk.media.record;

public enum RecordType {
    AMR(".amr"), AAC(".aac");

    final String suffix;

    RecordType(String suffix) {
        this.suffix = suffix;
    }
}
