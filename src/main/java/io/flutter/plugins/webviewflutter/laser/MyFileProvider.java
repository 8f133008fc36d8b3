package io.flutter.plugins.webviewflutter.laser;

import androidx.core.content.FileProvider;

/**
 * Adds nothing to FileProvider; all URI handling is inherited.
 */
public class MyFileProvider extends FileProvider {
}
