/*
 * Extends the Flutter web view with three features: file choosing for web pages, an edge swipe
 * that goes back, and keyboard show and hide calls over the method channel. The constructor
 * registers the view for activity results, and initWebView installs the chrome client, touch
 * listener and keyboard observer. A file-chooser request stores its callback and opens either the
 * system picker or a chooser dialog. onActivityResult then passes the outcome through
 * ResultHandler, which answers the stored callback once and clears it, either at once or after a
 * background compression thread. disposeReceiver answers any pending callback with null, so a
 * replaced, cancelled or disposed request still gets a reply.
 */
package io.flutter.plugins.webviewflutter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;

import com.zhihu.matisse.Matisse;

import io.flutter.app.FlutterApplication;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugins.webviewflutter.laser.FileChooserDialog;
import io.flutter.plugins.webviewflutter.laser.KeyboardStateObserver;
import io.flutter.plugins.webviewflutter.laser.LaserFileChooser;
import io.flutter.plugins.webviewflutter.laser.LaserProgressDialog;
import io.flutter.plugins.webviewflutter.laser.LaserUriManager;
import io.flutter.plugins.webviewflutter.laser.LaserWebChromeClient;
import com.mineria.laser.utils.CommonUtils;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class LaserFlutterWebView extends FlutterWebView implements PluginRegistry.ActivityResultListener {

    //相册
    public static final int REQUESTCODE_GALLERY = 0X101;
    /**
     * Request codes that onActivityResult accepts; results under any other code are ignored here.
     */
    public static final int REQUESTCODE_CAMERA = 0X102;
    public static final int REQUESTCODE_CAPTURE = 0X104;
    public static final int REQUESTCODE_FILE = 0X105;
    /**
     * Message the compression thread sends to the handler to close the progress dialog.
     */
    private static final int HANDLE_CODE_DIALOG_CANCEL = 0X0065;


    public static final int REQUEST_CODE_PERMISSION_CAMERA = 0X103;
    ResultHandler resultHandler;

    /**
     * Pending callback for the pre-Lollipop path; it is stored by the chrome client and cleared
     * after one answer.
     */
    private ValueCallback<Uri> singleFileCallback;
    /**
     * At most one pending callback for the Lollipop-and-later path; setReceiveValue answers it
     * once and sets it back to null.
     */
    private ValueCallback<Uri[]> mutlipeFileCallback;

    private Activity activity;
    private Context context;

    /**
     * Set in dispose so that later successful activity results are answered with null instead of
     * being processed.
     */
    private boolean isDisposed;
    /**
     * Kept only when registration went through the binding, so that dispose can remove the
     * listener.
     */
    private ActivityPluginBinding resultBinding;

    /**
     * Accept-type strings; only all is compared against the page's first accept type.
     */
    public enum MimeType {
        image("image/*"),
        video("video/*"),
        all("*/*");
        public String value;

        MimeType(String value) {
            this.value = value;
        }
    }

    private ProgressDialog progressDialog;

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * this view; the worker thread posts here so the dialog is cancelled on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLE_CODE_DIALOG_CANCEL:
                    cancelDialog();
                    break;
            }
        }
    };

    /**
     * If a registrar is given, it is used for both the super view and result registration;
     * otherwise the binding is used.
     */
    LaserFlutterWebView(
            BinaryMessenger messenger,
            ActivityPluginBinding binding,
            Context context,
            PluginRegistry.Registrar registrar,
            int id,
            Map<String, Object> params) {
        super(context, messenger, id, params, registrar == null ? null : registrar.view());
        if (registrar != null) {
            registrar.addActivityResultListener(this);
        } else if (binding != null) {
            binding.addActivityResultListener(this);
            resultBinding = binding;
        }
        initWebView(context, binding, registrar);
    }

    /**
     * method call
     *
     * @param methodCall call
     * @param result     {@link MethodChannel.Result}
     */
    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        switch (methodCall.method) {
            case "showKeyboard":
                showKeyboard(result);
                break;
            case "hideKeyboard":
                hideKeyboard(result);
                break;
            default:
                super.onMethodCall(methodCall, result);
        }
    }

    /**
     * Looks for the activity first in a FlutterApplication's current activity, then in the
     * binding, then in the registrar.
     */
    private void initWebView(Context context, ActivityPluginBinding binding, PluginRegistry.Registrar registrar) {
        Context applicationContext = context.getApplicationContext();
        if (applicationContext instanceof FlutterApplication) {
            FlutterApplication application = (FlutterApplication) applicationContext;
            Activity activity = application.getCurrentActivity();
            this.activity = activity == null ? this.activity : activity;
        }
        if (this.activity == null) {
            this.activity = binding != null ? binding.getActivity() : registrar != null ? registrar.activity() : null;
        }
        // Fixes page text at 100% so the system font-size setting does not scale web content.
        webView.getSettings().setTextZoom(100);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // With no activity, everything below stays unset, including context, resultHandler, the
        // chrome client and the touch listener.
        if (activity == null) {
            return;
        }
        this.context = context;
        this.screenWidth = CommonUtils.getScreenWidth(activity);
        resultHandler = new ResultHandler();
        // Keeps keyboardIsShow in step with the real keyboard state, which showKeyboard and
        // hideKeyboard rely on.
        KeyboardStateObserver.getKeyboardStateObserver(activity).setKeyboardVisibilityListener(new KeyboardStateObserver.OnKeyboardVisibilityListener() {
            @Override
            public void onKeyboardShow() {
                keyboardIsShow = true;
            }

            @Override
            public void onKeyboardHide() {
                keyboardIsShow = false;
            }
        });
        // On Lollipop and later, file requests open a picker. The older path only stores the
        // callback, so the result arrives through handleReceiveValueBelowLollipop.
        webView.setWebChromeClient(new LaserWebChromeClient(activity, new LaserWebChromeClient.FileChooseListener() {
            @Override
            public void handleChromeClientReceivedAboveLollipop(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                handleCallbackReceivedAboveLollipop(filePathCallback, fileChooserParams);
            }

            @Override
            public void handleChromeClientReceivedBelowLollipop(ValueCallback<Uri> uploadMsg) {
                singleFileCallback = uploadMsg;
            }
        }));
        // Returning false lets the WebView still handle every touch, so scrolling and taps are
        // unaffected by the swipe check.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downTime = System.currentTimeMillis();
                    x1 = event.getX();
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    x2 = event.getX();
                    // A right swipe from the left edge goes back in web history; with no history
                    // left, it asks Dart to leave through onBackToApp.
                    int direction = getSlideDirection(x1, x2, downTime);
                    if (direction == SLIDE_DIRECTION_RIGHT) {
                        if(webView.canGoBack()){
                            webView.goBack();
                        }else{
                            methodChannel.invokeMethod("onBackToApp",null);
                        }
                    }
                }
                return false;
            }
        });
    }

    private float x1;
    private float x2;
    private long downTime;
    private int screenWidth;

    private static final int SLIDE_DIRECTION_RIGHT = 0X1002;
    private static final int SLIDE_DIRECTION_LEFT = 0X1001;
    /**
     * Thresholds: a swipe must finish within this many milliseconds, start within EDGE_OFFSET
     * pixels of an edge and travel at least MOVE_OFFSET pixels.
     */
    private static final double SLIDE_TIME_OFFSET = 1000;
    private static final float EDGE_OFFSET = 100;
    private static final float MOVE_OFFSET = 50;
    private static final int ZERO = 0;

    //ZERO 无效, SLIDE_DIRECTION_LEFT 左滑, SLIDE_DIRECTION_RIGHT 右滑
    private int getSlideDirection(float x1, float x2, long downTime) {
        int ret = ZERO;
        long slideTime = System.currentTimeMillis() - downTime;
        if (slideTime <= SLIDE_TIME_OFFSET) {
            if (x1 < x2) {
                if (x1 <= EDGE_OFFSET && x2 - x1 >= MOVE_OFFSET) {
                    ret = SLIDE_DIRECTION_RIGHT;
                }
            } else if (x1 > x2) {
                if (x1 >= (screenWidth - EDGE_OFFSET) && x1 - x2 >= MOVE_OFFSET) {
                    ret = SLIDE_DIRECTION_LEFT;
                }
            }
        }
        return ret;
    }

    private void handleCallbackReceivedAboveLollipop(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        String[] acceptTypes = fileChooserParams.getAcceptTypes();
        // With no accept types, the callback is answered with null and not stored.
        if (acceptTypes == null || acceptTypes.length <= 0) {
            filePathCallback.onReceiveValue(null);
            return;
        }
        //先释放
        disposeReceiver();
        mutlipeFileCallback = filePathCallback;
        if (MimeType.all.value.equals(acceptTypes[0])) {
            //调用系统文件选择器
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(MimeType.all.value);
            activity.startActivityForResult(Intent.createChooser(intent, "选择文件"), REQUESTCODE_FILE);
        } else {
            //弹框选择照相机或相册
            LaserFileChooser.from(activity)
                    .createDialog(R.style.DialogTheme)
                    .acceptTypes(fileChooserParams.getAcceptTypes())
                    .dissmissListener(new FileChooserDialog.DismissListener() {
                        @Override
                        public void onFileChooserDialogDismiss() {
                            disposeReceiver();
                        }
                    }
            ).show();
        }
    }

    /**
     * Written by the keyboard observer and read by the timer thread in showKeyboard.
     */
    private boolean keyboardIsShow;

    /**
     * Always returns false, so other listeners also see the result. A cancelled result, or any
     * result after dispose, answers the callback with null.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUESTCODE_GALLERY ||
                requestCode == REQUESTCODE_CAMERA ||
                requestCode == REQUESTCODE_FILE ||
                requestCode == REQUESTCODE_CAPTURE) {
            if (resultCode == Activity.RESULT_OK&&!isDisposed) {
                resultHandler.handleResult(requestCode, resultCode, data);
            } else {
                disposeReceiver();
            }
        }
        return false;
    }

    @Override
    public void dispose() {
        // The pending chooser gets null here because a disposed view skips later results.
        super.dispose();
        isDisposed = true;
        // No result reaches a disposed view, so a pending chooser is answered with null here.
        disposeReceiver();
        // Listeners added through a registrar are not removed here.
        if (resultBinding != null) {
            resultBinding.removeActivityResultListener(this);
        }
    }

    /**
     * Returns the single data URI, or null when the result failed or carries no intent.
     */
    private boolean handleReceiveValueBelowLollipop(int requestCode, int resultCode, Intent data) {
        Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
        if (singleFileCallback != null) {
            singleFileCallback.onReceiveValue(result);
            singleFileCallback = null;
        }
        return true;
    }

    /**
     * Images picked through Matisse are compressed off the main thread. Otherwise the plain data
     * URI is wrapped in a one-element array, or null is sent when there is none.
     */
    private boolean handleReceiveValueAboveLollipop(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            disposeReceiver();
            return true;
        }
        List<Uri> result = Matisse.obtainResult(data);
        if (CommonUtils.isListEmpty(result)) {
            Uri[] output = new Uri[1];
            output[0] = data.getData();
            setReceiveValue(data.getData() == null ? null : output);
        } else {
            showDialog("文件处理中,请稍后...");
            startCompressImageTask(result);
        }
        return true;
    }

    private void startCompressImageTask(final List<Uri> results) {
        // setReceiveValue runs on this worker thread, and only then is the dialog close posted, so
        // the dialog stays up until the callback has its URIs.
        new Thread(() -> {
            setReceiveValue(LaserUriManager.getInstance(activity).parseUriArray(results, LaserUriManager.Mode.PRIVATE));
            handler.sendEmptyMessage(HANDLE_CODE_DIALOG_CANCEL);
        }).start();
    }

    /**
     * Chooses the result handler by SDK level, matching the two chrome-client paths.
     */
    class ResultHandler {

        boolean handleResult(int requestCode, int resultCode, Intent data) {
            return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? handleReceiveValueAboveLollipop(requestCode, resultCode, data) : handleReceiveValueBelowLollipop(requestCode, resultCode, data);
        }
    }

    /**
     * Reuses one dialog instance; it cannot be cancelled so the user cannot dismiss it while
     * compression runs.
     */
    private void showDialog(String msg) {
        if (progressDialog == null) {
            progressDialog = new LaserProgressDialog(activity);
        }
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void cancelDialog() {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
    }

    /**
     * Answers the pending callback at most once; a second call finds null and does nothing.
     */
    private void setReceiveValue(Uri[] data) {
        if (mutlipeFileCallback != null) {
            mutlipeFileCallback.onReceiveValue(data);
            mutlipeFileCallback = null;
        }
    }

    private void disposeReceiver() {
        setReceiveValue(null);
    }

    /**
     * Focuses the web view and switches to the last input method. After 300 ms it forces the
     * keyboard only if the observer has not reported it shown. The Dart call is answered at once,
     * before the keyboard appears.
     */
    private void showKeyboard(MethodChannel.Result result) {
        webView.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.switchToLastInputMethod(webView.getWindowToken());
        TimerTask timerTask = new TimerTask() {
            public void run() {
                if (!keyboardIsShow) {
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        };
        Timer timer = new Timer();
        timer.schedule(timerTask, 300);
        result.success(null);
    }

    /**
     * Toggles the keyboard off and replies true only when the observer says it is shown; otherwise
     * it just reports imm.isActive() without hiding anything.
     */
    private void hideKeyboard(MethodChannel.Result result) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (keyboardIsShow) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            result.success(true);
            return;
        }
        result.success(imm.isActive());
    }
}
