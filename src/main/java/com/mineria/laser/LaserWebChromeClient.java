/*
 * Routes a WebView's file input requests to a FileChooseListener supplied by the host. On Android
 * 5.0 and later, onShowFileChooser hands over the callback and params and leaves everything else
 * to the listener. The older single-Uri path first stores the callback through the listener, then
 * opens a system content picker whose result the host Activity receives under REQUESTCODE_GALLERY.
 */
package com.mineria.laser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import io.flutter.plugins.webviewflutter.LaserFlutterWebView;

public class LaserWebChromeClient extends WebChromeClient {

    private final Activity activity;
    private final FileChooseListener fileChooseListener;

    public LaserWebChromeClient(Activity activity, FileChooseListener fileChooseListener) {
        this.activity = activity;
        this.fileChooseListener = fileChooseListener;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        super.onShowCustomView(view, callback);
        // The custom view is reported hidden right away, so full-screen requests from the page
        // close as soon as they open.
        if (callback != null) {
            callback.onCustomViewHidden();
        }
    }

    @Override
    public void onHideCustomView() {
        super.onHideCustomView();
    }

    /**
     * Not an override here. It passes the callback and the accept type on and ignores capture.
     */
    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
        openFileChooseWindow(valueCallback, acceptType);
    }



    //For Android >= 5.0
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // Returning true tells WebView that the callback will be answered, so the listener must
        // later deliver a result or null to it.
        fileChooseListener.handleChromeClientReceivedAboveLollipop(filePathCallback, fileChooserParams);
        return true;
    }

    private void openFileChooseWindow(ValueCallback<Uri> valueCallback, String... acceptType) {
        fileChooseListener.handleChromeClientReceivedBelowLollipop(valueCallback);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Only the first accept type is used. With none, or an empty one, the "all" value is used.
        intent.setType((acceptType != null && acceptType.length > 0 && !TextUtils.isEmpty(acceptType[0])) ? acceptType[0] : LaserFlutterWebView.MimeType.all.value);
        // Uses the same request code as the Matisse gallery picker, so the host handles both
        // results in one place.
        activity.startActivityForResult(Intent.createChooser(intent, "选择图片"), LaserFlutterWebView.REQUESTCODE_GALLERY);
    }

    public interface FileChooseListener {
        void handleChromeClientReceivedBelowLollipop(ValueCallback<Uri> valueCallback);
        void handleChromeClientReceivedAboveLollipop(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);
    }
}
