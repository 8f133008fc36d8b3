/*
 * Subclasses FileProvider unchanged, giving this library its own provider class.
 */
package com.welvefen.android_webview_flutter;

import androidx.core.content.FileProvider;

public class MyFileProvider extends FileProvider {
}
