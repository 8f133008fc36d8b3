/*
 * Creates FileChooserDialog instances for an Activity that is held only weakly, so keeping this
 * object does not keep the activity alive.
 */
package com.mineria.laser;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class LaserFileChooser {

    private final WeakReference<Activity> mContext;

    private LaserFileChooser(Activity context) {
        mContext = new WeakReference<>(context);
    }

    public static LaserFileChooser from(Activity activity) {
        return new LaserFileChooser(activity);
    }

    public FileChooserDialog createDialog(int styleId) {
        return createDialog(getActivity(), styleId);
    }

    public FileChooserDialog createDialog(Activity activity, int styleId) {
        return new FileChooserDialog(activity, styleId);
    }

    /**
     * Returns null once the activity has been collected.
     */
    public Activity getActivity() {
        return mContext.get();
    }

}
