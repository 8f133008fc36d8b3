/*
 * A WebChromeClient that passes web file-input requests to a host listener. The newer
 * onShowFileChooser hands over the multi-URI callback and the chooser parameters, then claims the
 * request. The older openFileChooser path lets the listener record its single-URI callback, then
 * opens the system content picker, whose result returns under REQUESTCODE_GALLERY.
 */
package io.flutter.plugins.webviewflutter.laser;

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

    /**
     * Overrides WebChromeClient's hidden openFileChooser, which older WebView versions call, so its
     * name and signature must stay as they are.
     */
    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
        openFileChooseWindow(uploadFile, acceptType);
    }


    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        super.onShowCustomView(view, callback);
        // The custom view is reported hidden right away, so full-screen content such as video is
        // closed instead of shown.
        if (callback != null)
            callback.onCustomViewHidden();
    }

    @Override
    public void onHideCustomView() {
        super.onHideCustomView();
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams
            fileChooserParams) {
        fileChooseListener.handleChromeClientReceivedAboveLollipop(filePathCallback, fileChooserParams);
        // Returning true claims the request, so the listener must later call onReceiveValue, with
        // null if nothing was chosen, before the page can open another chooser.
        return true;
    }

    private void openFileChooseWindow(ValueCallback<Uri> uploadFile, String... acceptTypes) {
        // The listener stores the callback before the picker starts, so it is in place when the
        // result comes back.
        fileChooseListener.handleChromeClientReceivedBelowLollipop(uploadFile);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(acceptTypes != null && acceptTypes.length > 0 && !TextUtils.isEmpty(acceptTypes[0]) ?
                acceptTypes[0] : LaserFlutterWebView.MimeType.all.value);
        activity.startActivityForResult(Intent.createChooser(intent, "选择图片"), LaserFlutterWebView.REQUESTCODE_GALLERY);
    }

    public interface FileChooseListener {
        void handleChromeClientReceivedAboveLollipop(ValueCallback<Uri[]> filePathCallback, FileChooserParams
                fileChooserParams);

        void handleChromeClientReceivedBelowLollipop(ValueCallback<Uri> uploadFileBelowLollipop);
    }
}
