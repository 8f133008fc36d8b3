/*
 * Runs a photo-only camera screen and returns one picture to its caller. onCreate reads the target
 * directory from the TAG_IMAGE_SAVE_PATH extra, then wires the JCameraView listeners. A successful
 * capture is written as a UUID-named .jpg in that directory, turned into a Uri through UriUtil,
 * and then the activity finishes. finish is overridden, so every exit reports RESULT_OK: errors,
 * the left button and a capture all go through it, and the result carries the saved Uri as data,
 * or no Uri when nothing was captured.
 */
package com.mineria.laser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.mineria.R;
import com.laser.library.camera.BaseActivity;
import com.laser.library.camera.JCameraView;
import com.laser.library.camera.listener.ClickListener;
import com.laser.library.camera.listener.ErrorListener;
import com.laser.library.camera.listener.JCameraListener;
import com.laser.library.camera.util.BitmapUtil;
import com.laser.library.camera.util.UriUtil;

import java.io.File;
import java.util.UUID;

public class CameraActivity extends BaseActivity {

    /**
     * Key of the string extra naming the directory, not the file, that the picture is written
     * into. FileChooserDialog fills it with the external storage root plus "/laser/".
     */
    public static final String TAG_IMAGE_SAVE_PATH = "image_sava_path";

    JCameraView cameraView;
    private String picturePath;
    /**
     * Set only after a picture is saved. finish reads it, so it stays null on every exit that
     * happens before a capture.
     */
    private Uri uri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_webview);

        // initIntent runs before initCamera so that picturePath is already set when a capture
        // reaches createPictureFile.
        initIntent();

        initCamera();
    }

    private void initIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            quitCamera("发生错误!");
        }
        picturePath = intent.getStringExtra(TAG_IMAGE_SAVE_PATH);
        if (TextUtils.isEmpty(picturePath)) {
            quitCamera("照片存储路径为空!");
        }
    }

    private void quitCamera(String error) {
        finish();
        Toast.makeText(CameraActivity.this, error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Every path out of this screen passes through here, so the result is always set before the
     * activity closes.
     */
    @Override
    public void finish() {
        setResult();
        super.finish();
    }

    private void setResult() {
        Intent intent = new Intent();
        intent.setData(uri);
        setResult(RESULT_OK, intent);
    }

    private void initCamera() {
        cameraView = findViewById(R.id.jcamera_webview);
        // 仅拍照
        cameraView.setFeatures(257);
        // 错误监听
        cameraView.setErrorLisenter(new ErrorListener() {
            @Override
            public void onError() {
                //错误监听
                finish();
            }

            @Override
            public void AudioPermissionError() {
                //录音权限错误
                finish();
            }
        });
        //JCameraListener 拍照监听
        cameraView.setJCameraLisenter(new JCameraListener() {
            @Override
            public void captureSuccess(Bitmap bitmap) {
                saveImageAndFinish(bitmap);
            }


            @Override
            public void recordSuccess(String url, Bitmap firstFrame) {

            }
        });
        // The camera view's left button acts as cancel and finishes with no Uri set.
        cameraView.setLeftClickListener(new ClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });
    }

    /**
     * The file is written and the Uri is stored in the field before finish is called, because
     * finish builds the result from that field.
     */
    private void saveImageAndFinish(Bitmap bitmap) {
        File file = createPictureFile();
        BitmapUtil.saveBitmap(file, 100, bitmap);
        uri = UriUtil.getUriFromFile(this, file, ".flutter.webview.file_provider");
        finish();
    }

    private File createPictureFile() {
        File dir = new File(picturePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // A random UUID name keeps each capture from overwriting an earlier one in the same
        // directory.
        return new File(dir, UUID.randomUUID().toString() + ".jpg");
    }

    /**
     * The camera view has its own resume and pause hooks, and they are kept in step with the
     * activity lifecycle.
     */
    @Override
    protected void onResume() {
        super.onResume();
        cameraView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        cameraView.onPause();
    }
}
