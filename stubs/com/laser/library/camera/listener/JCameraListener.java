// Stand-in for the camera library's JCameraListener: a photo was taken or a video recorded.
package com.laser.library.camera.listener;

import android.graphics.Bitmap;

public interface JCameraListener {
    void captureSuccess(Bitmap bitmap);

    void recordSuccess(String url, Bitmap firstFrame);
}
