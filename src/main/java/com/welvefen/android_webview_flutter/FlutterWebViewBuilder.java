/*
 * A fluent configurator for a WebView hosted in an Activity and driven from Flutter. from() wraps
 * both weakly and creates a main-looper Handler for JavaScript channels. The setting methods write
 * WebSettings at once. requestCode and setWebViewListener only store values: requestCode is copied
 * into the chrome client, so it must come before addWebChromeClient, while the listener is read
 * whenever an event fires and must be set before the first one. File-chooser requests come back
 * here, where the builder either answers with null, opens a system picker, or opens
 * FileChooserDialog.
 */
package com.welvefen.android_webview_flutter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public class FlutterWebViewBuilder {
    /**
     * Both references are weak, so the WebView and Activity must stay referenced elsewhere for as
     * long as the builder's methods are called.
     */
    private final WeakReference<WebView> webview;
    private final WeakReference<Activity> mContext;
    private WebViewListener webViewListener;
    private String initUrl;
    private int requestCode;
    /**
     * The handler is bound to the activity's main looper and shared by every JavaScriptChannel
     * this builder registers.
     */
    private final Handler platformThreadHandler;

    private FlutterWebViewBuilder(WebView webView, Activity activity) {
        platformThreadHandler = new Handler(activity.getMainLooper());
        this.webview = new WeakReference<>(webView);
        this.mContext = new WeakReference<>(activity);
    }

    public interface WebViewListener {
        void callbackReceivedBelowLollipop(ValueCallback<Uri> uploadMsg);

        void callbackReceivedAboveLollipop(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);

        void dispose();

        void onProgressChanged(int progress);

        void notifyOnNavigationRequest(Map<String, Object> args);

        void onPageFinished(Map<String, Object> args);

        void onPageStarted(Map<String, Object> args);

        void onWebResourceError(Map<String, Object> error);
    }

    public static FlutterWebViewBuilder from(WebView webview, Activity activity) {
        return new FlutterWebViewBuilder(webview, activity);
    }

    public WebView getWebView() {
        return webview.get();
    }

    public Activity getActivity() {
        return mContext.get();
    }

    public FlutterWebViewBuilder initUrl(String initUrl) {
        this.initUrl = initUrl;
        return this;
    }


    public FlutterWebViewBuilder setJavaScriptEnabled(boolean javaScriptEnabled) {
        getWebView().getSettings().setJavaScriptEnabled(javaScriptEnabled);
        return this;
    }


    public FlutterWebViewBuilder setDomStorageEnabled(boolean domStorageEnabled) {
        getWebView().getSettings().setDomStorageEnabled(domStorageEnabled);
        return this;
    }


    public FlutterWebViewBuilder setJavaScriptCanOpenWindowsAutomatically(boolean javaScriptCanOpenWindowsAutomatically) {
        getWebView().getSettings().setJavaScriptCanOpenWindowsAutomatically(javaScriptCanOpenWindowsAutomatically);
        return this;
    }


    public FlutterWebViewBuilder requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public FlutterWebViewBuilder setMixedContentMode() {
        // This applies only on API 21 and above. On older versions the setting is left as it was.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWebView().getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        return this;
    }


    /**
     * The flag is ignored and the builder is returned unchanged.
     */
    public FlutterWebViewBuilder touchHandleEnable(boolean touchHandleEnable) {
        return this;
    }


    public FlutterWebViewBuilder changeTextZoom(boolean sizeChange) {
        if (sizeChange) {
            // offsetTextZoom ignores its input and returns 100, so passing true always resets the
            // text zoom to 100%.
            int textZoom = offsetTextZoom(getWebView().getSettings().getTextZoom());
            getWebView().getSettings().setTextZoom(textZoom);
        }

        return this;
    }

    private int offsetTextZoom(int textZoom) {
        return 100;
    }

    public FlutterWebViewBuilder updateUserAgent(String userAgent) {
        getWebView().getSettings().setUserAgentString(userAgent);

        return this;
    }

    public FlutterWebViewBuilder setWebViewListener(WebViewListener webViewListener) {
        this.webViewListener = webViewListener;

        return this;
    }

    public FlutterWebViewBuilder addWebChromeClient() {
        // requestCode is read at this point, so changing it later does not affect this chrome
        // client.
        getWebView().setWebChromeClient(new FlutterWebChromeClient(getActivity(), requestCode, new FlutterWebChromeClient.FileChooseListener() {
            @Override
            public void handleChromeClientReceivedAboveLollipop(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                handleCallbackReceivedAboveLollipop(filePathCallback, fileChooserParams);
            }

            @Override
            public void handleChromeClientReceivedBelowLollipop(ValueCallback<Uri> uploadMsg) {
                handleCallbackReceivedBelowLollipop(uploadMsg);
            }

            @Override
            public void onProgressChanged(int progress) {
                // webViewListener is looked up at event time, so the listener can be set after
                // this call but before any page loads.
                webViewListener.onProgressChanged(progress);
            }
        }));
        return this;
    }


    /**
     * 添加WebViewClient
     */
    public FlutterWebViewBuilder addWebViewClient() {
        // All four page events are forwarded unchanged to the listener, which is looked up at
        // event time.
        getWebView().setWebViewClient(new FlutterWebViewClient().createWebViewClient(new FlutterWebViewClient.WebViewClientListener() {

            @Override
            public void onPageStarted(Map<String, Object> args) {
                webViewListener.onPageStarted(args);
            }

            @Override
            public void onPageFinished(Map<String, Object> args) {
                webViewListener.onPageFinished(args);
            }

            @Override
            public void onWebResourceError(Map<String, Object> error) {
                webViewListener.onWebResourceError(error);
            }

            @Override
            public void notifyOnNavigationRequest(Map<String, Object> args) {
                webViewListener.notifyOnNavigationRequest(args);
            }
        }));

        return this;
    }


    /**
     * 注册JavaScriptChannel
     */
    public FlutterWebViewBuilder registerJavaScriptChannelNames(List<String> channelNames) {
        // Each name becomes a JavaScript global object with that name, and registering the same
        // name again replaces the earlier object.
        if (Utils.isListEmpty(channelNames)) return this;
        for (String channelName : channelNames) {
            getWebView().addJavascriptInterface(new JavaScriptChannel(channelName, platformThreadHandler), channelName);
        }
        return this;
    }


    public void loadUrl() {
        // A null or empty URL loads nothing, so initUrl must be set before this call.
        if (TextUtils.isEmpty(initUrl)) return;
        getWebView().loadUrl(initUrl);
    }

    private void handleCallbackReceivedBelowLollipop(ValueCallback<Uri> uploadMsg) {
        webViewListener.callbackReceivedBelowLollipop(uploadMsg);
    }

    private void handleCallbackReceivedAboveLollipop(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // With no accept types, the page's request is answered with null right away and the
        // listener never sees it.
        String[] acceptTypes = fileChooserParams.getAcceptTypes();
        if (acceptTypes == null || acceptTypes.length <= 0) {
            filePathCallback.onReceiveValue(null);
            return;
        }
        // The callback goes to the listener before either picker opens, so the listener is what
        // eventually answers the page.
        webViewListener.callbackReceivedAboveLollipop(filePathCallback, fileChooserParams);

        if (FlutterWebViewBuilder.MimeType.all.value.equals(acceptTypes[0])) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // 设置类型
            intent.setType(FlutterWebViewBuilder.MimeType.all.value);
            getActivity().startActivityForResult(
                    Intent.createChooser(intent, "选择文件"),
                    requestCode);
        } else {
            // The dialog receives the same request code and the full accept list. Its dismiss
            // listener is the only path back to the listener from here.
            FileChooser.from(getActivity()).createDialog(R.style.DialogTheme)
                    .requestCode(requestCode)
                    .acceptTypes(fileChooserParams.getAcceptTypes())
                    .dissmissListener(new FileChooserDialog.DismissListener() {
                        @Override
                        public void onFileChooserDialogDismiss() {
                            // This runs only when the dialog closes without an action, or when
                            // camera permissions are missing.
                            webViewListener.dispose();
                        }
                    })
                    .show();
        }
    }

    enum MimeType {
        image("image/*"),
        video("video/*"),
        all("*/*");

        MimeType(String value) {
            this.value = value;
        }

        public String value;
    }
}
