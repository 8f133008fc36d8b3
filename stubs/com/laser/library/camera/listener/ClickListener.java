// Stand-in for the camera library's ClickListener: a click on one of the camera view's controls.
package com.laser.library.camera.listener;

public interface ClickListener {
    void onClick();
}
