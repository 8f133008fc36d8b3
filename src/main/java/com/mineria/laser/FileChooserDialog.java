/*
 * Shows a bottom sheet with camera, video, gallery and cancel entries for a web page's file input,
 * and starts the matching activity on the host Activity. The caller sets accept types, a dismiss
 * listener and the Uri callback through chained setters before showing it. acceptTypes decides
 * which entries become visible and which media types the gallery picker lists. The resetCallback
 * flag separates a plain dismiss, which notifies the listener, from a dismiss caused by picking an
 * entry, which does not, because the launched activity's result answers instead. Results come back
 * to the host Activity under request codes defined on LaserFlutterWebView.
 */
package com.mineria.laser;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalvinex.lib.permission.PermissionManager;
import com.zalvinex.lib.permission.annotation.IPermission;
import io.flutter.plugins.webviewflutter.LaserFlutterWebView;
import com.mineria.R;
import com.mineria.laser.utils.CommonUtils;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.PicassoEngine;

import java.net.URLConnection;
import java.util.HashSet;
import java.util.Set;

public class FileChooserDialog extends Dialog {

    /**
     * True means the next dismiss tells the listener that nothing was chosen. The entry click
     * handlers clear it just before dismissing, and dismiss always sets it back afterwards.
     */
    private boolean resetCallback = true;
    private TextView tvCamera;
    private TextView tvVideo;
    private View viewLine1;
    private View viewLine2;
    private TextView tvCancel;
    private TextView tvGallery;
    private View view;
    private ValueCallback<Uri[]> callbackUris;
    private DismissListener dismissListener;
    private Activity activity;
    /**
     * Gallery filter built by getMimeTypes. It stays null when the first accept type is the "all"
     * value, and that null is passed to the picker as is.
     */
    private Set<MimeType> mimeTypes;

    public FileChooserDialog(Context context) {
        super(context);
        // The context is cast to Activity because the dialog later starts activities for a result
        // and requests permissions on it.
        this.activity = (Activity) context;
        setContentView(context);
    }

    public FileChooserDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.activity = (Activity) context;
        setContentView(context);
    }

    /**
     * Types are parsed only when the first entry is not the "all" value. Otherwise getMimeTypes is
     * skipped, so entry visibility stays as the layout left it.
     */
    public FileChooserDialog acceptTypes(String[] acceptTypes) {
        if (!LaserFlutterWebView.MimeType.all.value.equals(acceptTypes[0])) {
            mimeTypes = getMimeTypes(acceptTypes);
        }
        return this;
    }

    public FileChooserDialog dissmissListener(DismissListener listener) {
        this.dismissListener = listener;
        return this;
    }

    public FileChooserDialog callbackUris(final ValueCallback<Uri[]> callbackUris) {
        this.callbackUris = callbackUris;

        return this;
    }


    /**
     * 初始化视图
     * 得到自定义View的引用、监听
     */
    private void setContentView(Context context) {
        view = View.inflate(context, R.layout.file_chooser_dialog, null);
        setContentView(view);
        setParams();
    }

    /**
     * 设置窗口显示
     */
    private void setParams() {
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);                // 设置在底部
        dialogWindow.setWindowAnimations(R.style.main_menu_animStyle);        //设置动画
        dialogWindow.setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        initView();
    }


    private Set<MimeType> getMimeTypes(String[] acceptTypes) {
        Set<MimeType> mimeTypes = null;

        if (acceptTypes != null && acceptTypes.length > 0) {
            mimeTypes = new HashSet<>();
            for (String acceptType : acceptTypes) {
                // A concrete type (image/png) or an extension (.jpg) counts as its image or video
                // kind. Image and video can both apply, and either one shows the gallery entry.
                String mime = acceptType.startsWith(".") ? URLConnection.guessContentTypeFromName(acceptType) : acceptType;
                if (mime != null && mime.startsWith("image/")) {
                    CommonUtils.visibleView(tvCamera);
                    CommonUtils.visibleView(viewLine1);
                    CommonUtils.visibleView(tvGallery);
                    mimeTypes.add(MimeType.JPEG);
                    mimeTypes.add(MimeType.PNG);
                    mimeTypes.add(MimeType.BMP);
                    mimeTypes.add(MimeType.WEBP);
                }
                if (mime != null && mime.startsWith("video/")) {
                    CommonUtils.visibleView(tvVideo);
                    CommonUtils.visibleView(viewLine2);
                    CommonUtils.visibleView(tvGallery);

                    mimeTypes.add(MimeType.MPEG);
                    mimeTypes.add(MimeType.MP4);
                    mimeTypes.add(MimeType.QUICKTIME);
                    mimeTypes.add(MimeType.THREEGPP);
                    mimeTypes.add(MimeType.THREEGPP2);
                    mimeTypes.add(MimeType.MKV);
                    mimeTypes.add(MimeType.WEBM);
                    mimeTypes.add(MimeType.TS);
                    mimeTypes.add(MimeType.AVI);
                }
            }
        }

        return mimeTypes;
    }

    /**
     * super.dismiss runs first, so the window is gone before the listener hears about it. The flag
     * is restored afterwards so that a later cancel notifies the listener again.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (resetCallback) {
            dismissListener.onFileChooserDialogDismiss();
        }
        resetCallback = true;
    }

    private void initView() {
        tvCamera = (TextView) view.findViewById(R.id.tv_camera);
        tvVideo = (TextView) view.findViewById(R.id.tv_video);
        viewLine1 = view.findViewById(R.id.line_1);
        viewLine2 = view.findViewById(R.id.line_2);
        tvGallery = (TextView) view.findViewById(R.id.tv_gallery);
        tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        // Each entry clears resetCallback before dismissing, so the listener is not told that
        // nothing was chosen while a camera, recorder or picker is about to answer.
        tvCamera.setOnClickListener(view -> {
            resetCallback = false;
            dismiss();
            requestCameraPermission(LaserFlutterWebView.REQUESTCODE_CAMERA);
        });
        tvVideo.setOnClickListener(view -> {
            resetCallback = false;
            dismiss();
            requestCameraPermission(LaserFlutterWebView.REQUESTCODE_CAPTURE);
        });
        // Cancel leaves the flag set, so the listener is notified.
        tvCancel.setOnClickListener(view -> dismiss());
        tvGallery.setOnClickListener(view -> {
            resetCallback = false;
            dismiss();
            openPicker(mimeTypes);
        });
    }

    /**
     * Opens Matisse limited to the chosen media types, showing one media type at a time and
     * allowing up to nine items with the original-size option. The selection comes back to the
     * host Activity under REQUESTCODE_GALLERY.
     */
    private void openPicker(Set<MimeType> mimeTypes) {
        Matisse.from(activity)
                .choose(mimeTypes)
                .showSingleMediaType(true)
                .theme(R.style.Matisse_Zhihu)
                .countable(false)
                .maxSelectable(9)
                .originalEnable(true)
                .maxOriginalSize(10)
                .imageEngine(new PicassoEngine())
                .forResult(LaserFlutterWebView.REQUESTCODE_GALLERY);
    }


    /**
     * The annotation tags this method with the camera permission request code. Runtime retention
     * keeps that tag readable by reflection.
     */
    @IPermission(LaserFlutterWebView.REQUEST_CODE_PERMISSION_CAMERA)
    private void requestCameraPermission(int requestCode) {
        // Camera and both storage permissions are required together, since the photo is written
        // under external storage.
        String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!PermissionManager.hasPermissions(activity, permissions)) {
            // When permissions are missing, this returns without starting any capture, so the
            // listener is told nothing was chosen. The flag is restored so the next dismiss
            // notifies the listener again.
            resetCallback = true;
            dismissListener.onFileChooserDialogDismiss();
            PermissionManager.requestPermissions(activity, LaserFlutterWebView.REQUEST_CODE_PERMISSION_CAMERA, permissions);
            return;
        }
        // Any request code other than the two capture codes leaves intent null, and nothing is
        // started.
        Intent intent = null;
        if (requestCode == LaserFlutterWebView.REQUESTCODE_CAMERA) {
            intent = new Intent(activity, CameraActivity.class);
            // CameraActivity treats this path as a directory and creates it if it is missing.
            intent.putExtra(CameraActivity.TAG_IMAGE_SAVE_PATH, Environment.getExternalStorageDirectory().getAbsolutePath() + "/laser/");
        } else if (requestCode == LaserFlutterWebView.REQUESTCODE_CAPTURE) {
            // Video goes to the system recorder instead of CameraActivity.
            intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        }
        if (intent != null) {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public interface DismissListener {
        void onFileChooserDialogDismiss();
    }
}
