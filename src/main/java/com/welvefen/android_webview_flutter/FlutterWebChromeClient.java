/*
 * A WebChromeClient that hands file-chooser requests and page load progress to a
 * FileChooseListener. onShowFileChooser only forwards the request and returns true. The older
 * openFileChooser path forwards its single-Uri callback and then launches a system GET_CONTENT
 * chooser itself, using the request code given at construction.
 */
package com.welvefen.android_webview_flutter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class FlutterWebChromeClient extends WebChromeClient {

    private final Activity activity;
    private final FileChooseListener fileChooseListener;
    private final int requestCode;


    public FlutterWebChromeClient(Activity activity, int requestCode, FileChooseListener fileChooseListener) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.fileChooseListener = fileChooseListener;
    }

    /**
     * The capture argument is ignored, and acceptType is passed on as a one-element varargs array.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {

        openFileChooseWindow(uploadMsg, requestCode, acceptType);

    }

    @Override
    public boolean onShowFileChooser(
            WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

        fileChooseListener.handleChromeClientReceivedAboveLollipop(filePathCallback, fileChooserParams);

        // Returning true tells WebView that filePathCallback will be answered elsewhere, so the
        // listener has to call it eventually.
        return true;
    }

    private void openFileChooseWindow(ValueCallback<Uri> uploadMsg, int requestCode, String... acceptTypes) {

        // The callback is handed over before the chooser opens, so it is already stored when the
        // activity result arrives.
        fileChooseListener.handleChromeClientReceivedBelowLollipop(uploadMsg);

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // 设置类型
        intent.setType((acceptTypes != null && acceptTypes.length > 0 && !TextUtils.isEmpty(acceptTypes[0]) ? acceptTypes[0] : FlutterWebViewBuilder.MimeType.all.value));
        activity.startActivityForResult(
                Intent.createChooser(intent, "选择图片"),
                requestCode);
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        fileChooseListener.onProgressChanged(progress);
    }


    interface FileChooseListener {
        void handleChromeClientReceivedAboveLollipop(ValueCallback<Uri[]> uploadMsg,FileChooserParams fileChooserParams);

        void handleChromeClientReceivedBelowLollipop(ValueCallback<Uri> uploadMsg);

        void onProgressChanged(int progress);
    }
}
