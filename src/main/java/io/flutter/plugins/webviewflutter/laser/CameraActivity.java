/*
 * An activity that shows a camera view, saves one captured photo as a JPEG in the directory named
 * by the launching intent, and hands back a URI for it. Every exit calls finish(), whether it
 * comes from an error callback, the left button or a successful capture. finish() is overridden to
 * post the result first, so the caller always gets RESULT_OK and tells a cancel from a capture by
 * whether the data URI is null. onResume and onPause are passed on to the camera view so it can
 * acquire and release the camera along with the activity.
 */
package io.flutter.plugins.webviewflutter.laser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.laser.library.camera.BaseActivity;
import com.laser.library.camera.JCameraView;
import com.laser.library.camera.listener.ClickListener;
import com.laser.library.camera.listener.ErrorListener;
import com.laser.library.camera.listener.JCameraListener;
import com.laser.library.camera.util.BitmapUtil;
import com.laser.library.camera.util.UriUtil;

import io.flutter.plugins.webviewflutter.R;

import java.io.File;
import java.util.UUID;

public class CameraActivity extends BaseActivity {

    /**
     * Stays null until saveImageAndFinish stores the saved file's URI; finish() returns whatever
     * it holds at that moment.
     */
    private Uri uri;
    /**
     * Extra key for the directory the photo is written into; FileChooserDialog fills it when it
     * launches this activity.
     */
    public static final String TAG_IMAGE_SAVE_PATH = "image_sava_path";

    private String picturePath;

    JCameraView cameraView;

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
        if (TextUtils.isEmpty(picturePath)) quitCamera("照片存储路径为空!");
    }


    /**
     * finish() runs before the toast, so the result is already posted with a null URI when the
     * message appears.
     */
    private void quitCamera(String s) {
        finish();
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void finish() {
        // The result has to be set before super.finish(), or the caller would not receive it.
        setResult();
        super.finish();
    }

    private void setResult() {
        Intent data = new Intent();
        data.setData(uri);
        // Always RESULT_OK, even on cancel or error; a null data URI is the only sign that no
        // photo was taken.
        setResult(RESULT_OK, data);

    }

    private void initCamera() {
        cameraView = findViewById(R.id.jcamera_webview);
        cameraView.setFeatures(257);
        cameraView.setErrorLisenter(new ErrorListener() {
            @Override
            public void onError() {
                finish();
            }

            @Override
            public void AudioPermissionError() {
                finish();
            }
        });
        // Only photo captures are handled; a recorded video is ignored and the activity stays
        // open.
        cameraView.setJCameraLisenter(new JCameraListener() {
            @Override
            public void captureSuccess(Bitmap bitmap) {
                saveImageAndFinish(bitmap);
            }

            @Override
            public void recordSuccess(String url, Bitmap firstFrame) {
            }
        });

        //左边按钮点击事件
        cameraView.setLeftClickListener(new ClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });
    }

    /**
     * The file is fully written at quality 100 before its URI is built, and finish() then returns
     * that URI to the caller.
     */
    private void saveImageAndFinish(Bitmap bitmap) {
        File pictureFile = createPictureFile();
        BitmapUtil.saveBitmap(pictureFile, 100, bitmap);
        uri = UriUtil.getUriFromFile(this, pictureFile, ".flutter.webview.file_provider");
        finish();
    }

    /**
     * 创建图片文件
     */
    private File createPictureFile() {
        // Missing directories, parents included, are created first. Each photo gets a random UUID
        // name, so earlier captures in the same folder are never overwritten.
        File dir = new File(picturePath);
        if (!dir.exists()) dir.mkdirs();
        return new File(dir, UUID.randomUUID().toString() + ".jpg");
    }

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
