/*
 * Subclasses FileProvider unchanged, giving the app its own provider class.
 */
package com.welvefen.menyoufactory;

import androidx.core.content.FileProvider;

public class MenFileProvider extends FileProvider {
}
