/*
 * Queues web downloads with the system DownloadManager into the public Downloads folder, and
 * passes completion broadcasts on to an optional listener. The constructor registers a
 * DownloadReceiver for ACTION_DOWNLOAD_COMPLETE on the given context, so completion events can
 * arrive as soon as the object exists. download() can be called any number of times, and each call
 * returns the id DownloadManager assigns to that request.
 */
package com.mineria.laser;

import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;

public class WebviewDownloader {

    private Context context;
    private DownloadReceiver receiver;         /* 下载结束广播类 */
    private DownloadCompletedListener downloadCompletedListener;

    public WebviewDownloader(Context context) {
        this.context = context;
        receiver = new DownloadReceiver();
        receiver.setDownloadListener(new DownloadReceiver.DownloadListener() {

            @Override
            public void success(long downloadId) {
                // Completions that arrive before setDownloadCompletedListener is called are
                // dropped here rather than queued.
                if (downloadCompletedListener != null) {
                    downloadCompletedListener.onSuccess(downloadId);
                }
            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Registration happens in the constructor, so each new instance adds another receiver to
        // the same context.
        context.registerReceiver(receiver, filter);
    }

    public long download(String url, String disposition, String mimeType) {

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setTitle("开始下载...");
        request.setAllowedOverMetered(true);
        request.setVisibleInDownloadsUi(true);
        request.setAllowedOverRoaming(true);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        // The name comes from the Content-Disposition header, the URL and the MIME type. For
        // example, ".../report.pdf" with a null disposition gives "report.pdf".
        final String fileName = URLUtil.guessFileName(url, disposition, mimeType);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The returned id identifies this request to DownloadManager for later queries or
        // cancellation.
        return manager.enqueue(request);
    }

    public void setDownloadCompletedListener(DownloadCompletedListener downloadCompletedListener) {
        this.downloadCompletedListener = downloadCompletedListener;
    }

    public interface DownloadCompletedListener {

        void onSuccess(long downloadId);
    }
}
