/*
 * Holds the host activity through a weak reference so this object never keeps it alive, and builds
 * FileChooserDialog instances from it.
 */
package io.flutter.plugins.webviewflutter.laser;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class LaserFileChooser {
    private final WeakReference<Activity> mContext;

    private LaserFileChooser(Activity context) {
        mContext = new WeakReference<Activity>(context);
    }

    public static LaserFileChooser from(Activity context) {
        return new LaserFileChooser(context);
    }

    public FileChooserDialog createDialog(int themeId) {
        // Uses the held activity, which is null once it has been garbage-collected.
        return createDialog(getActivity(), themeId);
    }

    public FileChooserDialog createDialog(Activity activity, int themeId) {
        return new FileChooserDialog(activity, themeId);
    }

    public Activity getActivity() {
        return mContext.get();
    }
}
