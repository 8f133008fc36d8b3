/*
 * Hosts a WebView page configured from the argument map passed by FlutterWebViewDelegate: app bar,
 * title, loading indicator, URL, JavaScript channel names and user agent. Page-start and
 * page-finish events are posted on the EventBus for forwarding to Flutter. A 30-second timer shows
 * an error view if loading has not reached 100 percent. Native-tagged bus messages close the
 * activity, run a script or launch the main screen. File-chooser callbacks from the page are held
 * until onActivityResult answers them or disposeCallback clears them with null.
 */
package com.welvefen.android_webview_flutter.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.welvefen.android_webview_flutter.FlutterWebViewBuilder;
import com.welvefen.android_webview_flutter.FlutterWebViewDelegate;
import com.welvefen.android_webview_flutter.JavaScriptMessage;
import com.welvefen.android_webview_flutter.MessageWrap;
import com.welvefen.android_webview_flutter.R;
import com.welvefen.android_webview_flutter.ResultHandler;
import com.welvefen.android_webview_flutter.Utils;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WebActivity extends BaseActivity {
    private static final String TAG = WebActivity.class.getSimpleName();


    /**
     * Key in the argument map holding the list of JavaScript channel names registered on the
     * WebView.
     */
    private static final String JS_CHANNEL_NAMES_FIELD = "channelNames";

    private Map<String, Object> arguments;
    /**
     * Request code given to the builder for the chooser activities it launches.
     */
    private static final int REQUEST_CODE = 0x1001;
    /**
     * Milliseconds; a page not finished within 30 s shows the error view.
     */
    private static final long TIME_OUT = 30000;
    private static final int HANDLE_CODE_TIME_OUT = 0x1002;

    private Intent intent;
    private WebView webView;
    private ProgressBar horizontalProgressBar, circleProgressBar;
    private View viewNetError;
    private View viewTitleBar;
    private TextView tvTitle;

    /**
     * Pending chooser callbacks set by the WebChromeClient listener; they are answered, then
     * cleared.
     */
    private ValueCallback<Uri[]> mutlipeFileCallback;
    private ValueCallback<Uri> singleFileCallback;


    /**
     * 超时timer
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
            getWindow().setStatusBarColor(getResources().getColor(R.color.white));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.activity_web);
        initWebView();
        // Registered after the WebView is built so native-tagged messages can act on it; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
    }

    private void initWebView() {
        initIntent();
        webView = (WebView) findViewById(R.id.webview);
        horizontalProgressBar = (ProgressBar) findViewById(R.id.progress_horizontal);
        circleProgressBar = (ProgressBar) findViewById(R.id.progress_circular);
        viewNetError = findViewById(R.id.view_net_error);
        viewTitleBar = findViewById(R.id.view_titlebar);
        tvTitle = (TextView) findViewById(R.id.tv_title);

        // Without arguments the views keep their default state and no URL is loaded.
        if (arguments == null) return;
        // Precondition: showAppBar and loadingType must be present as Boolean and Integer, since
        // unboxing a missing entry throws NullPointerException.
        if ((boolean) arguments.get("showAppBar")) {
            visibleView(viewTitleBar);
        }
        String titleText = (String) arguments.get("pageTitle");
        if (titleText != null) {
            tvTitle.setText(titleText);
        }
        // Remote debugging of page content is enabled only on KitKat or later and only when
        // Utils.isDebug reports true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Utils.isDebug(this)) {
            WebView.setWebContentsDebuggingEnabled(true);
        }


        // loadingType 1 selects the circular spinner. Any other value, such as 0, shows the
        // horizontal bar, which then receives progress updates.
        if (((int) arguments.get("loadingType") == WebViewLoadingType.circle.index)) {
            visibleView(circleProgressBar);
        } else {
            visibleView(horizontalProgressBar);
        }

        // The listener below receives page, progress, error and chooser events from the clients
        // this builder adds.
        FlutterWebViewBuilder.from(webView, this)
                .initUrl((String) arguments.get("url"))
                .setJavaScriptEnabled(true)
                .setDomStorageEnabled(true)
                .setJavaScriptCanOpenWindowsAutomatically(true)
                .registerJavaScriptChannelNames((List<String>) arguments.get(JS_CHANNEL_NAMES_FIELD))
                .setMixedContentMode()
                .changeTextZoom(true)
                .updateUserAgent((String) arguments.get("userAgent"))
                .addWebChromeClient()
                .addWebViewClient()
                .touchHandleEnable(true)
                .requestCode(REQUEST_CODE)
                .setWebViewListener(new FlutterWebViewBuilder.WebViewListener() {
                    @Override
                    public void notifyOnNavigationRequest(Map<String, Object> methodArguments) {
                    }

                    @Override
                    public void onProgressChanged(int newProgress) {
                        // Only the horizontal bar shows numeric progress; the spinner is left as
                        // is.
                        if (isVisibleView(horizontalProgressBar)) {
                            horizontalProgressBar.setProgress(newProgress);
                        }
                    }

                    @Override
                    public void onPageStarted(Map<String, Object> map) {
                        Log.d(TAG, "onPageStarted:" + map);
                        sendPageStatusMessage(map, "onPageStarted");
                        // A new timer is created on each page start. The TimerTask runs on the
                        // timer's own thread, so it hands off to mHandler to touch views on the
                        // main thread.
                        timer = new Timer();
                        TimerTask timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                mHandler.sendEmptyMessage(HANDLE_CODE_TIME_OUT);
                                // Cancelling after firing lets the timer's thread end.
                                timer.cancel();
                                timer.purge();
                            }
                        };
                        timer.schedule(timerTask, TIME_OUT);
                    }

                    @Override
                    public void onPageFinished(Map<String, Object> map) {
                        Log.d(TAG, "onPageFinished:" + map);
                        sendPageStatusMessage(map, "onPageFinished");

                        // Both indicators are hidden, whichever one was shown.
                        goneView(circleProgressBar);
                        goneView(horizontalProgressBar);
                        // Stops the pending timeout for this page.
                        timer.cancel();
                        timer.purge();
                    }

                    @Override
                    public void onWebResourceError(Map<String, Object> map) {
                        // Any resource error shows the error view; relaod hides it again.
                        visibleView(viewNetError);
                    }

                    @Override
                    public void callbackReceivedAboveLollipop(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                        mutlipeFileCallback = filePathCallback;
                    }

                    @Override
                    public void callbackReceivedBelowLollipop(ValueCallback<Uri> uploadMsg) {
                        singleFileCallback = uploadMsg;
                    }

                    @Override
                    public void dispose() {
                        // Answers any pending chooser callbacks with null.
                        disposeCallback();
                    }
                })
                .loadUrl();
    }

    /*以空值通知并清除所有文件选择的 Callback*/
    private void disposeCallback() {
        if (mutlipeFileCallback != null) {
            mutlipeFileCallback.onReceiveValue(null);
            mutlipeFileCallback = null;
        }
        if (singleFileCallback != null) {
            singleFileCallback.onReceiveValue(null);
            singleFileCallback = null;
        }
    }

    private void sendPageStatusMessage(Map<String, Object> map, String method) {
        if (map != null) {
            // Adds the event name into the same map, so Flutter receives the page data plus, for
            // example, method=onPageFinished.
            map.put("method", method);
        }
        // Posted under the event name, which is not android-tagged and so is ignored here; the
        // delegate forwards it to Flutter as that method.
        EventBus.getDefault().post(new MessageWrap(method, map));

    }

    /**
     * Created while the activity is constructed on the main thread, so its messages are handled
     * there.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == HANDLE_CODE_TIME_OUT) {
                // Shows the error only if loading is still incomplete at timeout, for example
                // progress 80 after 30 s.
                if (webView != null && webView.getProgress() < 100) {
                    visibleView(viewNetError);
                }
            }
        }
    };

    @Subscribe
    public void onMessageCallback(MessageWrap messageWrap) {
        // Only android-tagged messages are handled here. They come from JavaScriptChannel
        // (backToApp from the page) or from the delegate (evaluateJavascript, resumeMainActivity).
        if (FlutterWebViewDelegate.JavaScriptHandler.android.value.equals(messageWrap.getMessage())) {
            Object message = messageWrap.getArguments().get("message");
            // The message entry is the JSON text of a JavaScriptMessage, parsed back to select the
            // action.
            handleJavaScriptMessage(JSON.parseObject(message.toString(), JavaScriptMessage.class));
        }
    }

    private void handleJavaScriptMessage(JavaScriptMessage javaScriptMessage) {
        // A missing function name makes the String switch throw NullPointerException.
        switch (javaScriptMessage.getFuncName()) {
            case "backToApp":
                finish();
                break;
            case "evaluateJavascript":
                // params are the Flutter call arguments, expected to be a map with a javascript
                // string; the script's result is discarded.
                Map<String, Object> arguments = (Map<String, Object>) javaScriptMessage.getParams();
                webView.evaluateJavascript((String) arguments.get("javascript"), null);
                break;
            case "resumeMainActivity":
                //启动 mainActivity
                startActivity(new Intent("com.welvefen.menyou.MainActivity"));
                // Slide-in for the launched screen, with no exit animation for this one.
                overridePendingTransition(R.anim.slide_left_in, 0);
                break;
            default:
                break;
        }

    }


    private void initIntent() {
        intent = getIntent();
        if (intent == null) return;
        // Same key under which FlutterWebViewDelegate.startWebActivity stores the channel
        // arguments.
        arguments = (Map<String, Object>) intent.getSerializableExtra("arguments");
    }

    /**
     * Public with a View parameter so it can serve as an onClick handler; it closes without
     * stepping back through web history.
     */
    public void back(View view) {
        finish();
    }

    /**
     * Hides the error view first so a successful reload is not covered by it.
     */
    public void relaod(View view) {
        goneView(viewNetError);
        if (webView != null) {
            webView.reload();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result, including a cancel, answers the pending callbacks with null so the
        // page's chooser does not wait forever.
        if (resultCode != RESULT_OK) {
            disposeCallback();
            return;
        }
        // Delivers the picked Uris to whichever callback the page registered for this Android
        // version.
        new ResultHandler(singleFileCallback, mutlipeFileCallback).handleResult(requestCode, resultCode, data);

    }

    @Override
    protected void onDestroy() {
        // Unregisters first so no bus message reaches this activity while the WebView is torn
        // down.
        EventBus.getDefault().unregister(this);
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
            // Nulling the field lets later null checks in back, reload and the timeout skip the
            // destroyed WebView.
            webView = null;
        }
        super.onDestroy();

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Resume and pause set transitions so this screen slides in from the right and slides out
        // to the right.
        overridePendingTransition(R.anim.slide_right_in, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(0, R.anim.slide_right_out);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.slide_right_out);
    }

    @Override
    public void onBackPressed() {
        // Back steps through web history first and closes the activity only when no history is
        // left.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    enum WebViewLoadingType {
        /**
         * index matches the loadingType integer sent in the arguments.
         */
        circle(1), linear(0);

        WebViewLoadingType(int index) {
            this.index = index;
        }

        private int index;
    }
}
