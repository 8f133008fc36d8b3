/*
 * A bottom-sheet dialog that answers a web page's file input with photo capture, video capture or
 * a gallery picker. Build it, then chain acceptTypes, dissmissListener and callbackUris.
 * acceptTypes shows only the rows that match the accepted MIME types and records the formats the
 * picker will offer. The resetCallback flag decides what dismiss() does. Cancel leaves the flag
 * true, so the listener hears that the choice ended. The capture and gallery rows clear it, so the
 * pending choice stays open for the activity result, which arrives under one of the
 * LaserFlutterWebView request codes.
 */
package io.flutter.plugins.webviewflutter.laser;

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
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.ValueCallback;
import android.widget.TextView;

import com.zalvinex.lib.permission.PermissionManager;
import com.zalvinex.lib.permission.annotation.IPermission;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;

import io.flutter.plugins.webviewflutter.LaserFlutterWebView;
import io.flutter.plugins.webviewflutter.R;
import com.mineria.laser.utils.CommonUtils;

import java.net.URLConnection;
import java.util.HashSet;
import java.util.Set;

public class FileChooserDialog extends Dialog {
    private View view;

    private Activity activity;

    private TextView tvCamera;
    private TextView tvVideo;
    private View viewLine1;
    private View viewLine2;
    private TextView tvGallery;
    private TextView tvCancel;

    private Set<MimeType> mimeTypes;

    private DismissListener dismissListener;
    /**
     * True means the next dismiss() notifies the listener; the action rows clear it just before
     * they dismiss.
     */
    private boolean resetCallback = true;

    private ValueCallback<Uri[]> callbackUris;


    public FileChooserDialog(Context context) {
        super(context);
        // The context must be an Activity, because the picker and startActivityForResult both need
        // one; any other context fails this cast.
        activity = (Activity) context;
        setContentView(context);
    }

    public FileChooserDialog(Context context, int theme) {
        super(context, theme);
        activity = (Activity) context;
        setContentView(context);
    }

    public FileChooserDialog acceptTypes(String[] acceptTypes) {
        // The array must not be empty, because element 0 is read here before getMimeTypes checks
        // the length. When the first entry is the all-types value, mimeTypes stays null and no row
        // is revealed here.
        if (!LaserFlutterWebView.MimeType.all.value.equals(acceptTypes[0])) {
            mimeTypes = getMimeTypes(acceptTypes);
        }
        return this;
    }

    public FileChooserDialog dissmissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
        return this;
    }

    public FileChooserDialog callbackUris(ValueCallback<Uri[]> callbackUris) {
        this.callbackUris = callbackUris;
        return this;
    }

    /**
     * Inflate, set the view and then setParams, in that order, because initView looks the rows up
     * in the inflated view, and acceptTypes relies on those rows already being found.
     */
    private void setContentView(Context context) {
        view = View.inflate(context, R.layout.file_chooser_dialog, null);
        setContentView(view);
        setParams();
    }

    private void setParams() {
        Window window = getWindow();
        // Pinned to the bottom of the screen, full width, and only as tall as its rows.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.main_menu_animStyle);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        initView();

    }

    /**
     * Image and video types (wildcard, concrete or by extension) each add their formats and reveal
     * their capture row and the gallery row. Other types add nothing, so the set can be empty. A
     * null or empty array returns null.
     */
    private Set<MimeType> getMimeTypes(String[] acceptTypes) {
        Set<MimeType> mimeTypes = null;
        if (acceptTypes != null && acceptTypes.length > 0) {
            mimeTypes = new HashSet<>();
            for (String acceptType : acceptTypes) {
                // Example: for [".png", "video/mp4"], ".png" is guessed as "image/png", which adds
                // 4 image formats and reveals the camera row. "video/mp4" then adds 9 video
                // formats and reveals the video row, so the set ends with 13 entries and the
                // gallery row is shown.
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

    @Override
    public void dismiss() {
        super.dismiss();
        if (resetCallback) {
            // dissmissListener must be set before any dismiss that has the flag true.
            dismissListener.onFileChooserDialogDismiss();
        }
        resetCallback = true;
    }

    private void initView() {
        tvCamera = view.findViewById(R.id.tv_camera);
        tvVideo = view.findViewById(R.id.tv_video);
        viewLine1 = view.findViewById(R.id.line_1);
        viewLine2 = view.findViewById(R.id.line_2);
        tvGallery = view.findViewById(R.id.tv_gallery);
        tvCancel = view.findViewById(R.id.tv_cancel);

        tvCamera.setOnClickListener(v -> {
            // Cleared before dismiss() so the listener is not notified and the pending file choice
            // stays open until the camera result arrives.
            resetCallback = false;
            dismiss();
            requestCameraPermission(LaserFlutterWebView.REQUESTCODE_CAMERA);
        });

        tvVideo.setOnClickListener(v -> {
            resetCallback = false;
            dismiss();
            requestCameraPermission(LaserFlutterWebView.REQUESTCODE_CAPTURE);
        });

        // Cancel keeps the flag true, so the listener is told that nothing was chosen.
        tvCancel.setOnClickListener(v -> dismiss());

        tvGallery.setOnClickListener(v -> {
            resetCallback = false;
            dismiss();
            openPicker(mimeTypes);
        });

    }

    /**
     * Shows only one media type at a time and allows up to 9 selections with originals enabled.
     * The selection comes back to the activity under REQUESTCODE_GALLERY.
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
                .imageEngine(new GlideEngine())
                .forResult(LaserFlutterWebView.REQUESTCODE_GALLERY);
    }

    public interface DismissListener {
        void onFileChooserDialogDismiss();
    }

    @IPermission(LaserFlutterWebView.REQUEST_CODE_PERMISSION_CAMERA)
    private void requestCameraPermission(int fileType) {
        String[] permissions = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };
        if (!PermissionManager.hasPermissions(activity, permissions)) {
            // No capture starts on this path, so the pending callback is answered with null and
            // the user must choose again after granting.
            resetCallback = true;
            dismissListener.onFileChooserDialogDismiss();
            PermissionManager.requestPermissions(activity, LaserFlutterWebView.REQUEST_CODE_PERMISSION_CAMERA, permissions);
        } else {

            // fileType is also the request code, so the activity result tells a photo from a
            // video. A photo goes to CameraActivity, which saves under "/laser/" on external
            // storage; a video uses the system capture intent. Any other value starts nothing.
            Intent intent = null;
            if (fileType == LaserFlutterWebView.REQUESTCODE_CAMERA) {
                intent = new Intent(activity, CameraActivity.class);
                intent.putExtra(CameraActivity.TAG_IMAGE_SAVE_PATH,
                        Environment.getExternalStorageDirectory().getAbsolutePath() + "/laser/");
            }

            if (fileType == LaserFlutterWebView.REQUESTCODE_CAPTURE) {
                intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            }

            if (intent != null)
                activity.startActivityForResult(intent, fileType);
        }
    }

}
