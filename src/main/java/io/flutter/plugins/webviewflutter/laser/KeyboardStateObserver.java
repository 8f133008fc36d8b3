package io.flutter.plugins.webviewflutter.laser;

import android.app.Activity;
import android.view.View;

/**
 * Watches the height of the activity's content view: when the soft keyboard resizes it by more
 * than a quarter of the window, the keyboard counts as shown, otherwise as hidden.
 */
public class KeyboardStateObserver {

    private final View contentView;
    private int lastHeight;
    private OnKeyboardVisibilityListener listener;

    public static KeyboardStateObserver getKeyboardStateObserver(Activity activity) {
        return new KeyboardStateObserver(activity);
    }

    private KeyboardStateObserver(Activity activity) {
        contentView = activity.findViewById(android.R.id.content);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this::onContentLayout);
    }

    public void setKeyboardVisibilityListener(OnKeyboardVisibilityListener listener) {
        this.listener = listener;
    }

    private void onContentLayout() {
        int height = contentView.getHeight();
        if (height == lastHeight) {
            return;
        }
        lastHeight = height;
        int windowHeight = contentView.getRootView().getHeight();
        if (listener == null) {
            return;
        }
        if (windowHeight - height > windowHeight / 4) {
            listener.onKeyboardShow();
        } else {
            listener.onKeyboardHide();
        }
    }

    public interface OnKeyboardVisibilityListener {
        void onKeyboardShow();

        void onKeyboardHide();
    }
}
