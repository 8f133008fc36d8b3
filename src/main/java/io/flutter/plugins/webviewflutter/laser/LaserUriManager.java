/*
 * Turns URIs picked for a web file input into the array the page receives, re-encoding images into
 * new files along the way. The single instance keeps the first Context it was given. For each URI,
 * the suffix of its file path decides the handling. A jpg, jpeg, bmp or png is scaled down, saved
 * at quality 60, and replaced by the new file's URI. Any other URI passes through unchanged. An
 * image that cannot be decoded is dropped.
 */
package io.flutter.plugins.webviewflutter.laser;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.laser.library.camera.util.BitmapUtil;
import com.laser.library.camera.util.UriUtil;

import com.mineria.laser.utils.BitmapUtils;
import com.mineria.laser.utils.CommonUtils;
import com.mineria.laser.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class LaserUriManager {
    private static LaserUriManager instance;
    private Context context;

    /**
     * Only the first call's context is kept; contexts passed on later calls are ignored.
     */
    public static LaserUriManager getInstance(Context context) {
        if (instance == null) {
            instance = new LaserUriManager(context);
        }
        return instance;
    }

    public enum Mode {
        PRIVATE,
        EXTERNAL
    }

    private LaserUriManager(Context context) {
        this.context = context;
    }

    /**
     * Returns null, never an empty array, when the input is empty or every item was dropped.
     */
    public Uri[] parseUriArray(List<Uri> uris, Mode mode) {
        if (CommonUtils.isListEmpty(uris)) return null;
        List<Uri> fileUris = new ArrayList<>();
        for (Uri uri : uris) {
            Uri fileUri = compressImage(context, uri, mode);
            if (fileUri != null) {
                fileUris.add(fileUri);
            }
        }
        if (CommonUtils.isListEmpty(fileUris)) return null;

        Uri[] result = new Uri[fileUris.size()];
        for (int i = 0; i < fileUris.size(); i++) {
            result[i] = fileUris.get(i);
        }
        return result;
    }


    private Uri compressImage(Context context, Uri uri, Mode mode) {
        String path = FileUtils.getPath(context, uri);
        // Example: "/storage/x/IMG_1.jpg" gives "jpg". The comparison in isImage is
        // case-sensitive, so "PNG" passes through without re-encoding.
        String fileSuffix = getFileSuffixFromPath(path);
        if (isImage(fileSuffix)) {
            try {
                Bitmap bitmap = BitmapUtils.compressBitmapFormUri(context, uri, 1200.0F);
                // A null bitmap or an IOException drops the item instead of passing the original
                // URI through.
                return bitmap == null ? null : savaBitmap(bitmap, mode, fileSuffix);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return uri;
    }


    private Uri savaBitmap(Bitmap bitmap, Mode mode, String fileSuffix) {
        File pictureFile = null;
        if (mode == Mode.PRIVATE) {
            pictureFile = createPrivateFile(fileSuffix);
        } else {
            pictureFile = createExternalFile(fileSuffix);
        }
        BitmapUtil.saveBitmap(pictureFile, 60, bitmap);
        // PRIVATE returns a plain file URI into app storage; EXTERNAL returns a URI built through
        // the file provider authority.
        return mode == Mode.PRIVATE ? Uri.fromFile(pictureFile) : UriUtil.getUriFromFile(context, pictureFile, ".flutter.webview.file_provider");

    }

    private boolean isImage(String suffix) {
        return suffix != null && (suffix.equals("jpg") || suffix.equals("jpeg") || suffix.equals("bmp") || suffix.equals("png"));
    }

    private String getFileSuffixFromPath(String filePath) {
        if (TextUtils.isEmpty(filePath)) return null;
        // Without a dot, lastIndexOf gives -1 and the whole path comes back. "/a/file" yields
        // "/a/file", which isn't an image suffix, so that URI passes through.
        return filePath.substring(filePath.lastIndexOf(".") + 1);
    }

    private File createPrivateFile(String suffix) {
        return new File(context.getFilesDir(), createImageName(suffix));
    }

    private File createExternalFile(String suffix) {
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/laser/images/");
        if (!dir.exists()) dir.mkdirs();
        return new File(dir, createImageName(suffix));
    }

    private String createImageName(String suffix) {
        // A missing suffix falls back to ".jpg"; images always carry one, because only known image
        // suffixes reach here.
        return UUID.randomUUID().toString() + (TextUtils.isEmpty(suffix) ? ".jpg" : "." + suffix);
    }

}
