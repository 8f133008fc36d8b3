// Stand-in for the camera library's JCameraView: a camera screen with a capture and a back control; no lens, so a capture is a plain frame of the view's size.
package com.laser.library.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;

import com.laser.library.camera.listener.ClickListener;
import com.laser.library.camera.listener.ErrorListener;
import com.laser.library.camera.listener.JCameraListener;

public class JCameraView extends FrameLayout {
    // 0x101 capture only, 0x102 record only, 0x103 both; this stand-in has no recorder
    private int features = 0x103;
    private boolean previewing;
    private JCameraListener cameraListener;
    private ErrorListener errorListener;
    private ClickListener leftClickListener;

    public JCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        Button capture = control(context, "capture", "Capture", Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        capture.setOnClickListener(v -> capture());
        Button back = control(context, "camera_back", "Back", Gravity.BOTTOM | Gravity.START);
        back.setOnClickListener(v -> {
            if (leftClickListener != null) leftClickListener.onClick();
        });
    }

    private Button control(Context context, String idName, String text, int gravity) {
        Button button = new Button(context);
        button.setId(context.getResources().getIdentifier(idName, "id", context.getPackageName()));
        button.setText(text);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return button;
    }

    /**
     * Gives a plain black bitmap of the view's size (at least 1×1), and only while resumed, with
     * capture enabled and a listener set; the library's view returns a camera photo instead.
     */
    private void capture() {
        if (!previewing || (features & 0x001) == 0 || cameraListener == null) return;
        Bitmap frame = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLACK);
        cameraListener.captureSuccess(frame);
    }

    public void setFeatures(int state) {
        features = state;
    }

    /**
     * This stub keeps the error listener but never calls it, since it opens no camera or
     * microphone.
     */
    public void setErrorLisenter(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setJCameraLisenter(JCameraListener jCameraListener) {
        cameraListener = jCameraListener;
    }

    public void setLeftClickListener(ClickListener clickListener) {
        leftClickListener = clickListener;
    }

    public void onResume() {
        previewing = true;
    }

    public void onPause() {
        previewing = false;
    }

    @Override
    public String toString() {
        return "JCameraView " + getWidth() + "x" + getHeight() + (previewing ? " previewing" : " paused") + " [capture] [camera_back]";
    }
}
