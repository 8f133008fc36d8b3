/*
 * Receives system download broadcasts and, for completed downloads only, hands the download id to
 * the listener set on it. Broadcasts that arrive before a listener is set are dropped.
 */
package com.mineria.laser;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 下载完成广播: 把完成的下载 id 交给 DownloadListener
 */
public class DownloadReceiver extends BroadcastReceiver {

    private DownloadListener downloadListener;

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction()) && downloadListener != null) {
            // A completion intent without the id extra yields -1, which is passed to the listener
            // unchanged.
            downloadListener.success(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1));
        }
    }

    public interface DownloadListener {

        void success(long downloadId);
    }
}
