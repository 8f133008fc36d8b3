// Stand-in for the camera library's ErrorListener: the camera or the microphone could not be used.
package com.laser.library.camera.listener;

public interface ErrorListener {
    void onError();

    void AudioPermissionError();
}
