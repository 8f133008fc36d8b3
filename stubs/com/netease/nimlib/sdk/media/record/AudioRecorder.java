// Stand-in for the NetEase NIM SDK's AudioRecorder: a microphone stand-in that records silence
// into a real file under sdkStorageRootPath/audio, as long as the take lasts.
package com.netease.nimlib.sdk.media.record;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.netease.nimlib.sdk.NimServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Ignores the Context and never opens the microphone. startRecord only picks a new file name under
 * NimServer.root()/audio, and completeRecord then writes silent frames there to match the elapsed
 * time, capped at maxDuration seconds. Callbacks are posted to the main looper.
 */
public class AudioRecorder {
    // One silent AAC-LC frame (ADTS, 16 kHz mono, 1024 samples) and one silent AMR-NB frame (20 ms).
    private static final byte[] AAC_FRAME = {(byte) 0xFF, (byte) 0xF1, 0x60, 0x40, 0x01, (byte) 0xBF, (byte) 0xFC,
            0x21, 0x10, 0x04, 0x60, (byte) 0x8C, 0x1C};
    private static final byte[] AMR_FRAME = {0x7C};

    private final RecordType type;
    private final int maxDuration;
    private final IAudioRecordCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable maxReached = this::onMaxReached;
    private File file;
    private long startedAt;
    private boolean recording;

    public AudioRecorder(Context context, RecordType type, int maxDuration, IAudioRecordCallback callback) {
        this.type = type;
        this.maxDuration = maxDuration;
        this.callback = callback;
    }

    public boolean isRecording() {
        return recording;
    }

    public void startRecord() {
        if (recording) {
            return;
        }
        File dir = new File(NimServer.root(), "audio");
        file = new File(dir, UUID.randomUUID().toString().replace("-", "") + type.suffix);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            handler.post(callback::onRecordFail);
            return;
        }
        recording = true;
        startedAt = SystemClock.elapsedRealtime();
        File take = file;
        handler.post(() -> {
            callback.onRecordReady();
            callback.onRecordStart(take, type);
        });
        handler.postDelayed(maxReached, maxDuration * 1000L);
    }

    private void onMaxReached() {
        if (recording) {
            callback.onRecordReachedMaxTime(maxDuration);
        }
    }

    // cancel: the take is dropped and no file is left; otherwise the file holds the take's length.
    public void completeRecord(boolean cancel) {
        if (!recording) {
            return;
        }
        recording = false;
        handler.removeCallbacks(maxReached);
        File take = file;
        long length = Math.min(SystemClock.elapsedRealtime() - startedAt, maxDuration * 1000L);
        if (cancel) {
            take.delete();
            handler.post(callback::onRecordCancel);
            return;
        }
        try (FileOutputStream out = new FileOutputStream(take)) {
            if (type == RecordType.AMR) {
                out.write("#!AMR\n".getBytes());
            }
            byte[] frame = type == RecordType.AMR ? AMR_FRAME : AAC_FRAME;
            // For example, 1000 ms gives 1000 / 20 = 50 AMR frames, or 1000 * 16 / 1024 = 15 AAC
            // frames.
            long frames = type == RecordType.AMR ? length / 20 : length * 16 / 1024;
            for (long i = 0; i < frames; i++) {
                out.write(frame);
            }
            handler.post(() -> callback.onRecordSuccess(take, length, type));
        } catch (IOException e) {
            take.delete();
            handler.post(callback::onRecordFail);
        }
    }
}
