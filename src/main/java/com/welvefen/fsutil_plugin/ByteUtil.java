/*
 * Byte helpers: one reads a stream to its end into an array, and one writes an array to a file
 * path, creating missing parent directories first.
 */
package com.welvefen.fsutil_plugin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 字节读写工具
 */
public class ByteUtil {

  /**
   * 读完整个输入流
   */
  public static byte[] read(InputStream inputStream) throws IOException {
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    byte[] buffer = new byte[8192];
    int len;
    // read returns -1 only at end of stream. Each chunk of up to 8192 bytes is copied by its
    // actual length, and the input stream is left open for the caller.
    while ((len = inputStream.read(buffer)) != -1) {
      outputStream.write(buffer, 0, len);
    }
    return outputStream.toByteArray();
  }

  /**
   * 把字节写入指定路径的文件，目录不存在时先创建
   */
  public static void byte2File(byte[] bytes, String path) throws IOException {
    File file = new File(path);
    File dir = file.getParentFile();
    if (dir != null && !dir.exists()) {
      dir.mkdirs();
    }
    // An existing file is overwritten. The stream is closed in finally even when the write fails.
    FileOutputStream fos = new FileOutputStream(file);
    try {
      fos.write(bytes);
    } finally {
      fos.close();
    }
  }
}
