/*
 * A bottom-sheet dialog that offers camera, video capture and gallery picking for a web page's
 * file input. Construction inflates the layout and wires the click handlers. acceptTypes then
 * reveals the options that match the page's accept list and builds the picker's MIME set, and
 * requestCode fixes the code passed to any activity that is launched, so both belong before
 * show(). Each action clears resetCallback before dismissing, so the dismiss listener fires only
 * when the user cancels, closes the dialog some other way, or lacks camera permissions. The
 * context must be an Activity because it is cast directly.
 */
package com.welvefen.android_webview_flutter;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalvinex.lib.permission.PermissionManager;
import com.zalvinex.lib.permission.annotation.IPermission;
import com.welvefen.android_webview_flutter.activities.CameraActivity;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.PicassoEngine;

import java.net.URLConnection;
import java.util.HashSet;
import java.util.Set;

public class FileChooserDialog extends Dialog {
    private DismissListener dismissListener;
    private boolean resetCallback = true; //关闭时是否回调onFileChooserDialogDismiss方法。默认为true。
    private TextView tvCamera;
    private TextView tvVideo;
    private TextView tvGallery;
    private TextView tvCancel;
    private View viewLine1;
    private View viewLine2;
    /**
     * Only PERMISSION_CAMERA is sent to the system. The two REQUEST_CODE_ values just choose which
     * intent to build, and launches always use the requestCode field.
     */
    private final int PERMISSION_CAMERA = 0x10001;
    private final int REQUEST_CODE_CAMERA = 0x10002;
    private final int REQUEST_CODE_CAPTURE = 0x10003;
    /**
     * The same code is used for the gallery, camera and video launches, so an activity result
     * cannot tell them apart by code.
     */
    private int requestCode;
    private Set<MimeType> mimeTypes;

    private View view;

    private Activity activity;

    public FileChooserDialog(Context context) {
        super(context);
        activity = (Activity) context;
        setContentView(context);
    }

    public FileChooserDialog(Context context, int theme) {
        super(context, theme);
        activity = (Activity) context;
        setContentView(context);
    }

    public FileChooserDialog acceptTypes(String[] acceptTypes) {
        if (acceptTypes != null && acceptTypes.length > 0 && FlutterWebViewBuilder.MimeType.all.value.equals(acceptTypes[0]))
            return this;
        mimeTypes = getMimeTypes(acceptTypes);
        return this;
    }

    public FileChooserDialog dissmissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
        return this;
    }

    public FileChooserDialog requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    /**
     * 填充布局
     */
    private void setContentView(Context context) {
        // The view is kept in a field because initView and getMimeTypes look up and toggle its
        // children.
        view = View.inflate(context, R.layout.file_chooser_dialog, null);
        setContentView(view);
        setParams();
    }

    /**
     * 设置参数
     */
    private void setParams() {
        Window dialogWindow = getWindow();
        // The dialog sits at the bottom of the screen and spans the full width, with its height
        // wrapping the content.
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.main_menu_animStyle);
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        initView();
    }

    /**
     * Shows the options matching the accepted types and collects their mime types;
     * returns null when no types are given.
     */
    private Set<MimeType> getMimeTypes(String[] acceptTypes) {

        Set<MimeType> types = null;

        if (acceptTypes != null && acceptTypes.length > 0) {
            types = new HashSet<>();
            for (String type : acceptTypes) {
                // 具体类型(image/png)或扩展名(.jpg)按其大类显示
                String mime = type.startsWith(".") ? URLConnection.guessContentTypeFromName(type) : type;
                if (mime != null && mime.startsWith("image/")) {
                    Utils.visibleView(tvCamera);
                    Utils.visibleView(viewLine1);
                    Utils.visibleView(tvGallery);
                    types.add(MimeType.JPEG);
                    types.add(MimeType.PNG);
                    types.add(MimeType.BMP);
                    types.add(MimeType.WEBP);
                }
                // An accept list with both image and video types shows both options and merges
                // both sets, and the HashSet absorbs repeated types.
                if (mime != null && mime.startsWith("video/")) {
                    Utils.visibleView(tvVideo);
                    Utils.visibleView(viewLine2);
                    Utils.visibleView(tvGallery);
                    types.add(MimeType.MPEG);
                    types.add(MimeType.MP4);
                    types.add(MimeType.QUICKTIME);
                    types.add(MimeType.THREEGPP);
                    types.add(MimeType.THREEGPP2);
                    types.add(MimeType.MKV);
                    types.add(MimeType.WEBM);
                    types.add(MimeType.TS);
                    types.add(MimeType.AVI);
                }
            }
        }
        return types;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The listener is called when resetCallback is still true, as after cancel or back. It
        // must therefore be set before the dialog can be closed that way.
        if (resetCallback)
            dismissListener.onFileChooserDialogDismiss();
    }

    private void initView() {
        tvCamera = (TextView) view.findViewById(R.id.tv_camera);
        tvVideo = (TextView) view.findViewById(R.id.tv_video);
        viewLine1 = view.findViewById(R.id.line_1);
        viewLine2 = view.findViewById(R.id.line_2);
        tvGallery = (TextView) view.findViewById(R.id.tv_gallery);
        tvCancel = (TextView) view.findViewById(R.id.tv_cancel);

        // Clearing the flag before dismiss() keeps the listener quiet while the chosen action goes
        // on to produce the result.
        tvCamera.setOnClickListener((v) -> {
            resetCallback = false;
            dismiss();
            requestCameraPermission(REQUEST_CODE_CAMERA);
        });
        // Same pattern as the camera option, but the capture request code selects the video
        // intent.
        tvVideo.setOnClickListener((v) -> {
            resetCallback = false;
            dismiss();
            requestCameraPermission(REQUEST_CODE_CAPTURE);
        });
        tvCancel.setOnClickListener((v) -> {
            dismiss();
        });
        tvGallery.setOnClickListener(view -> {
            resetCallback = false;
            dismiss();
            openPicker(mimeTypes);
        });
    }

    private void openPicker(Set<MimeType> mimeTypes) {
        // The picker shows only mimeTypes, one media category at a time, and allows up to 9 items.
        // Its result comes back to the activity under requestCode.
        Matisse.from(activity)
                .choose(mimeTypes)
                .showSingleMediaType(true)
                .theme(R.style.Matisse_Zhihu)
                .countable(false)
                .maxSelectable(9)
                .originalEnable(true)
                .maxOriginalSize(10)
                .imageEngine(new PicassoEngine())
                .forResult(requestCode);
    }

    @IPermission(PERMISSION_CAMERA)
    private void requestCameraPermission(int type) {
        String[] permissions = {
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        // The dialog is already dismissed at this point, so the listener is called directly to
        // release the waiting page before permissions are requested. No capture starts on this
        // call.
        if (!PermissionManager.hasPermissions(activity, permissions)) {
            resetCallback = true;
            dismissListener.onFileChooserDialogDismiss(); // 未开始拍摄, 以空值回复网页
            PermissionManager.requestPermissions(activity, PERMISSION_CAMERA, permissions);
            return;
        }

        Intent cameraIntent = null;
        if (type == REQUEST_CODE_CAMERA) {
            cameraIntent = new Intent(activity, CameraActivity.class);
            // Photos are saved under a "laser" folder at the root of external storage.
            cameraIntent.putExtra(CameraActivity.TAG_IMAGE_SAVE_PATH, Environment.getExternalStorageDirectory().getAbsolutePath() + "/laser/");
        } else if (type == REQUEST_CODE_CAPTURE) {
            cameraIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        }

        // An unrecognised type leaves the intent null, so nothing is launched and the listener is
        // not notified.
        if (cameraIntent != null) {
            activity.startActivityForResult(cameraIntent, requestCode);
        }
    }


    public interface DismissListener {
        void onFileChooserDialogDismiss();
    }
}
