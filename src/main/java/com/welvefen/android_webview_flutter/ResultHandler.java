/*
 * Delivers a file-chooser activity result to the page's pending file callback. Before Lollipop the
 * single-Uri callback is used; from Lollipop on, the Uri-array callback. Each callback is invoked
 * at most once by this handler and then cleared. Both paths return true whatever the request code.
 */
package com.welvefen.android_webview_flutter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.ValueCallback;

import com.zhihu.matisse.Matisse;

import java.util.List;

public class ResultHandler {
    private ValueCallback<Uri> singleFileCallback;
    private ValueCallback<Uri[]> mutlipeFileCallback;

    public ResultHandler(ValueCallback<Uri> singleFileCallback, ValueCallback<Uri[]> mutlipeFileCallback) {
        this.singleFileCallback = singleFileCallback;
        this.mutlipeFileCallback = mutlipeFileCallback;
    }

    public boolean handleResult(int requestCode, int resultCode, Intent intent) {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? handleReceiveValueAboveLollipop(requestCode, resultCode, intent) : handleReceiveValueBelowLollipop(requestCode, resultCode, intent);
    }

    private boolean handleReceiveValueBelowLollipop(int requestCode, int resultCode, Intent intent) {
        // A cancelled or data-less result still reaches the callback as null, so the pending
        // request is still answered.
        Uri result = (resultCode == Activity.RESULT_OK && intent != null) ? intent.getData() : null;
        if (singleFileCallback != null) {
            singleFileCallback.onReceiveValue(result);
            singleFileCallback = null;
        }
        return true;
    }

    private boolean handleReceiveValueAboveLollipop(int requestCode, int resultCode, Intent intent) {


        if (resultCode == Activity.RESULT_OK && intent != null) {
            // Matisse picks arrive as a list; for example, two selected images become a
            // two-element array.
            List<Uri> results = Matisse.obtainResult(intent);
            if (!Utils.isListEmpty(results)) {
                setReceiveValue(parseUriArray(results));
            } else {
                // Otherwise falls back to the single data Uri, as CameraActivity returns. A
                // missing Uri is passed as null rather than as an array holding null.
                Uri[] uris = new Uri[]{intent.getData()};
                setReceiveValue(intent.getData() == null ? null : uris);
            }
        } else {
            setReceiveValue(null);
        }
        return true;
    }

    private void setReceiveValue(Uri[] results) {
        if (mutlipeFileCallback != null) {
            mutlipeFileCallback.onReceiveValue(results);
            mutlipeFileCallback = null;
        }
    }

    private Uri[] parseUriArray(List<Uri> results) {
        Uri[] uris = new Uri[results.size()];
        for (int i = 0; i < results.size(); i++) {
            uris[i] = results.get(i);
        }
        return uris;
    }

}
