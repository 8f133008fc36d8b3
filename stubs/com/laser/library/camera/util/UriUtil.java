// Stand-in for the camera library's UriUtil: a shareable Uri for a file, through the app's FileProvider (authority = package + suffix).
package com.laser.library.camera.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

public class UriUtil {
    public static Uri getUriFromFile(Context context, File file, String authoritySuffix) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + authoritySuffix, file);
        }
        return Uri.fromFile(file);
    }
}
