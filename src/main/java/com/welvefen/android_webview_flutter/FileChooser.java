/*
 * A small factory that holds an Activity weakly and builds FileChooserDialog instances.
 * createDialog(int) uses the held activity, which may be null once that activity has been
 * collected.
 */
package com.welvefen.android_webview_flutter;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class FileChooser {
    private final WeakReference<Activity> mContext;

    private FileChooser(Activity activity) {
        this.mContext = new WeakReference<>(activity);
    }

    public static FileChooser from(Activity activity) {
        return new FileChooser(activity);
    }

    public FileChooserDialog createDialog(int themeResId) {
        return createDialog(getActivity(), themeResId);
    }

    public FileChooserDialog createDialog(Activity activity, int themeResId) {
        return new FileChooserDialog(activity, themeResId);
    }

    public Activity getActivity() {
        return mContext.get();
    }
}
