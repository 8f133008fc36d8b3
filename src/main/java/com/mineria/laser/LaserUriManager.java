/*
 * Prepares picked files to be returned to the web page: image files are recompressed into new
 * copies, and other files pass through unchanged. parseUriArray walks the list, compressImage
 * decides by file extension, and savaBitmap writes the copy to app-private or external storage,
 * choosing the Uri form to match. The instance is a lazily created singleton that keeps the first
 * Context it is given.
 */
package com.mineria.laser;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.mineria.laser.utils.BitmapUtils;
import com.mineria.laser.utils.CommonUtils;
import com.mineria.laser.utils.FileUtils;
import com.laser.library.camera.util.BitmapUtil;
import com.laser.library.camera.util.UriUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class LaserUriManager {


    private static LaserUriManager instance;
    private Context context;

    public static LaserUriManager getInstance(Context context) {
        if (instance == null) {
            instance = new LaserUriManager(context);
        }

        return instance;
    }

    private LaserUriManager(Context context) {
        this.context = context;
    }

    public enum Mode {
        PRIVATE,
        EXTERNAL
    }

    /**
     * Returns null, not an empty array, both for empty input and when every item fails. Example:
     * three Uris where one image fails to decode give a two-element array in the original order.
     */
    public Uri[] parseUriArray(List<Uri> uriList, Mode mode) {

        if (CommonUtils.isListEmpty(uriList)) {
            return null;
        }
        List<Uri> results = new ArrayList<>();
        Iterator<Uri> iterator = uriList.iterator();
        Uri uri = null;
        while (iterator.hasNext()) {
            uri = iterator.next();
            uri = compressImage(context, uri, mode);
            if (uri != null) {
                results.add(uri);
            }
        }
        if (CommonUtils.isListEmpty(results)) {
            return null;
        }
        Uri[] uris = new Uri[results.size()];
        for (int i = 0; i < results.size(); i++) {
            uris[i] = results.get(i);
        }

        return uris;
    }

    private Uri compressImage(Context context, Uri uri, Mode mode) {
        // The extension comes from the resolved file path. A Uri that FileUtils cannot resolve to
        // a path gets no suffix and is returned unchanged.
        String path = FileUtils.getPath(context, uri);

        String suffix = getFileSuffixFromPath(path);
        if (!isImage(suffix)) {
            return uri;
        }

        try {
            // A null bitmap or an IOException drops this item from the results instead of
            // returning the original Uri.
            Bitmap bitmap = BitmapUtils.compressBitmapFormUri(context, uri, 1200);
            return bitmap == null ? null : savaBitmap(bitmap, mode, suffix);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

    }

    private Uri savaBitmap(Bitmap bitmap, Mode mode, String suffix) {
        Uri uri = null;
        File file;
        if (mode == Mode.PRIVATE) {
            file = createPrivateFile(suffix);
        } else {
            file = createExternalFile(suffix);
        }
        // The copy keeps the source extension in its name; for example, a .png source gives a
        // UUID.png file.
        BitmapUtil.saveBitmap(file, 60, bitmap);

        // 私有目录直接用文件 uri，外部目录通过 FileProvider 生成 uri
        if (mode == Mode.PRIVATE) {
            uri = Uri.fromFile(file);
        } else {
            uri = UriUtil.getUriFromFile(context, file, ".flutter.webview.file_provider");
        }
        return uri;
    }

    /**
     * Matching is exact and lower case, so a path ending in .JPG or .webp is passed through
     * unchanged.
     */
    private boolean isImage(String fileSuffix) {
        return fileSuffix != null
                && (fileSuffix.equals("jpg")
                || fileSuffix.equals("jpeg")
                || fileSuffix.equals("bmp")
                || fileSuffix.equals("png"));
    }

    private String getFileSuffixFromPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // Takes the text after the last dot. With no dot, lastIndexOf gives -1 and the whole path
        // comes back, which isImage then rejects.
        return path.substring(path.lastIndexOf(".") + 1);
    }

    private File createPrivateFile(String suffix) {
        return new File(context.getFilesDir(), createImageName(suffix));
    }

    private File createExternalFile(String suffix) {
        // Created on demand, under the same /laser/ tree that CameraActivity writes into.
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/laser/images/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, createImageName(suffix));
    }

    private String createImageName(String suffix) {
        // Falls back to .jpg when no suffix is given.
        return UUID.randomUUID().toString() + (TextUtils.isEmpty(suffix) ? ".jpg" : "." + suffix);
    }
}
