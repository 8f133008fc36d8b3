// Stand-in for Matisse's PhotoMetadataUtils: resolves a picked Uri to a file path.
package com.zhihu.matisse.internal.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * A Uri with a scheme other than file or content gives null here, unlike Matisse, which returns
 * its path.
 */
public final class PhotoMetadataUtils {
    private PhotoMetadataUtils() {
    }

    public static String getPath(ContentResolver resolver, Uri uri) {
        if (uri == null) return null;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) return uri.getPath();
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                }
            } catch (RuntimeException ignored) {
            }
        }
        return null;
    }
}
