/*
 * Loads images behind content Uris as Bitmaps. compressBitmapFormUri decodes from one
 * FileInputStream twice. The first pass reads only the dimensions, and the second decodes with an
 * integer sample size so that the longer side ends up near the hh limit. getBitmapFromUri decodes
 * at full size through a ContentResolver file descriptor and returns null on any failure instead
 * of throwing.
 */
package com.mineria.laser.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.zhihu.matisse.internal.utils.PhotoMetadataUtils;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

public class BitmapUtils {

    public static Bitmap compressBitmapFormUri(Context context, Uri uri, float hh)
            throws IOException {

        FileInputStream fis = new FileInputStream(PhotoMetadataUtils.getPath(context.getContentResolver(), uri));
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 只读边,不读内容
        newOpts.inJustDecodeBounds = true;
        newOpts.inDither = true;
        newOpts.inPreferredConfig = Bitmap.Config.RGB_565;

        // In bounds-only mode no bitmap is returned. Only outWidth and outHeight are filled in for
        // the ratio below.
        BitmapFactory.decodeFileDescriptor(fis.getFD(), null, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;

        // 缩放比,由于是固定比例缩放,只用高或者宽其中一个数据进行计算即可
        int be = 1;
        // A value of -1 means the header could not be decoded, so the stream is closed and null is
        // returned instead of attempting a full decode.
        if (w == -1 || h == -1) {
            fis.close();
            return null;
        }
        // Example: w=4000, h=3000, hh=1000 gives be=(int)4.0=4. With w=1500 the result is
        // (int)1.5=1, so there is no downsampling. The decoder may further round the sample size
        // down to a power of two.
        if (w > h && w > hh) {// 如果宽度大的话根据宽度固定大小缩放
            be = (int) (w / hh);
        } else if (w <= h && h > hh) {// 如果高度高的话根据高度固定大小缩放
            be = (int) (h / hh);
        }

        // This guards results below 1, such as the negative ratio produced by a negative hh.
        if (be <= 0) {
            be = 1;
        }
        newOpts.inSampleSize = be;// 设置缩放比例
        // 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
        newOpts.inDither = true;
        newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;

        // ARGB_8888 replaces the RGB_565 set before the bounds pass, so the returned bitmap keeps
        // full colour depth.
        Bitmap compressedBitmap = BitmapFactory.decodeFileDescriptor(fis.getFD(), null, newOpts);
        fis.close();
        return compressedBitmap;
    }

    public static Bitmap getBitmapFromUri(Context context, Uri uri) {
        Bitmap bitmap = null;
        try {
            ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            // This decodes at full resolution with no sampling. Large images produce
            // correspondingly large bitmaps.
            bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
            parcelFileDescriptor.close();
        } catch (Exception e) {
            // Any failure, from opening the descriptor through decoding, ends here and leaves
            // bitmap null.
            e.printStackTrace();
        }
        return bitmap;
    }
}
