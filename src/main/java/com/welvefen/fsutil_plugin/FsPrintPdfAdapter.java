/*
 * Print adapter for a PDF already on disk. Layout reports a document named after the file with an
 * unknown page count. Write copies the file's bytes unchanged into the print destination, so every
 * requested page range receives the whole file.
 */
package com.welvefen.fsutil_plugin;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 打印本地PDF文件：布局时给出文档信息，写入时把文件原样拷贝到打印目标
 */
public class FsPrintPdfAdapter extends PrintDocumentAdapter {
  private final String path;

  public FsPrintPdfAdapter(String path) {
    this.path = path;
  }

  @Override
  public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
    // A layout that is already cancelled reports cancellation and builds no document info.
    if (cancellationSignal.isCanceled()) {
      callback.onLayoutCancelled();
      return;
    }
    PrintDocumentInfo info = new PrintDocumentInfo.Builder(new File(path).getName())
        .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
        .setPageCount(PrintDocumentInfo.PAGE_COUNT_UNKNOWN)
        .build();
    // changed is true whenever the new attributes differ from the old ones. For example, on the
    // first layout oldAttributes is null, equals returns false, and changed is true.
    callback.onLayoutFinished(info, !newAttributes.equals(oldAttributes));
  }

  @Override
  public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {
    InputStream in = null;
    OutputStream out = null;
    try {
      in = new FileInputStream(path);
      out = new FileOutputStream(destination.getFileDescriptor());
      byte[] buffer = new byte[8192];
      int len;
      while ((len = in.read(buffer)) != -1) {
        // Cancellation is checked before writing each chunk of up to 8192 bytes. A cancel can
        // therefore leave a partial copy in the destination, and no further callback follows it.
        if (cancellationSignal.isCanceled()) {
          callback.onWriteCancelled();
          return;
        }
        out.write(buffer, 0, len);
      }
      out.flush();
      // Reports all pages whatever ranges were requested, because the file is copied whole.
      callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
    } catch (IOException e) {
      callback.onWriteFailed(e.getMessage());
    } finally {
      // Both streams are closed on every path, including the return after a cancel. Closing out
      // also closes the stream over the destination descriptor.
      try {
        if (in != null) {
          in.close();
        }
        if (out != null) {
          out.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }
}
