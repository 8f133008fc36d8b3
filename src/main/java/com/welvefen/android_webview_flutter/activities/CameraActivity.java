/*
 * Shows a camera view for taking one photo and saves it as a JPEG in a directory passed in the
 * intent. It returns a content Uri for the photo as the activity result. Every exit goes through
 * the overridden finish, which always sets RESULT_OK with the Uri as data. That Uri stays null
 * unless a photo was saved, so callers must treat null data as no photo.
 */
package com.welvefen.android_webview_flutter.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.welvefen.android_webview_flutter.R;
import com.laser.library.camera.JCameraView;
import com.laser.library.camera.listener.ClickListener;
import com.laser.library.camera.listener.ErrorListener;
import com.laser.library.camera.listener.JCameraListener;
import com.laser.library.camera.util.BitmapUtil;
import com.laser.library.camera.util.UriUtil;

import java.io.File;
import java.util.UUID;

public class CameraActivity extends com.laser.library.camera.BaseActivity {
    /**
     * Intent extra key for the directory the photo is written into.
     */
    public static final String TAG_IMAGE_SAVE_PATH = "image_sava_path";
    JCameraView cameraView;
    private String picturePath;
    private Uri uri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_webview);
        initIntent();
        initCamera();
    }

    private void initIntent() {
        Intent intent = getIntent();
        if (intent == null) quitCamera("发生错误!");
        picturePath = intent.getStringExtra(TAG_IMAGE_SAVE_PATH);
        // An empty path ends the activity with RESULT_OK and a null Uri.
        if (TextUtils.isEmpty(picturePath)) quitCamera("照片存储路径为空!");
    }

    private void quitCamera(String msg) {
        // Going through finish also sets the result via the override below.
        finish();
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void finish() {
        // Setting the result before super.finish means every close path delivers a result: back
        // button, camera error or capture.
        setResult();
        super.finish();
    }

    private void setResult() {
        Intent intent = new Intent();
        intent.setData(uri);
        setResult(RESULT_OK,intent);
    }

    private void initCamera() {
        cameraView = (JCameraView) findViewById(R.id.jcamera_webview);
        cameraView.setFeatures(257);//仅支持拍照
        cameraView.setErrorLisenter(new ErrorListener() {
            @Override
            public void onError() {
                // Camera or audio-permission errors close the screen with a null Uri.
                CameraActivity.this.finish();
            }

            @Override
            public void AudioPermissionError() {
                CameraActivity.this.finish();
            }
        });
        cameraView.setJCameraLisenter(new JCameraListener() {
            @Override
            public void captureSuccess(Bitmap bitmap) {
                saveImageAndFinish(bitmap);
            }

            @Override
            public void recordSuccess(String url, Bitmap firstFrame) {

            }
        });
        cameraView.setLeftClickListener(new ClickListener() {
            @Override
            public void onClick() {
                CameraActivity.this.finish();
            }
        });
    }

    private void saveImageAndFinish(Bitmap bitmap) {
        File file = createPictureFile();
        BitmapUtil.saveBitmap(file, 100, bitmap);
        // Kept in a field so the finish override can return it.
        uri = UriUtil.getUriFromFile(this, file, ".flutter.webview.file_provider");
        finish();
    }

    private File createPictureFile() {
        File file = new File(picturePath);
        if (!file.exists()) {
            // mkdirs also creates any missing parent directories.
            file.mkdirs();
        }
        // A random UUID file name keeps each capture from overwriting an earlier one in the same
        // directory.
        return new File(file, UUID.randomUUID().toString() + ".jpg");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards resume and pause to the camera view so it can follow the activity lifecycle.
        cameraView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        cameraView.onPause();
    }


}
