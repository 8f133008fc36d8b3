// Stand-in for Matisse's ImageEngine: the thumbnail loader a pick is shown with.
package com.zhihu.matisse.engine;

public interface ImageEngine {
}
