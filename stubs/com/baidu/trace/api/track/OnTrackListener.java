// Stand-in for the Baidu trace SDK's OnTrackListener: answers of the track requests.
package com.baidu.trace.api.track;

public abstract class OnTrackListener {
    public void onAddPointCallback(AddPointResponse response) {
    }

    public void onHistoryTrackCallback(HistoryTrackResponse response) {
    }

    public void onDistanceCallback(DistanceResponse response) {
    }

    public void onLatestPointCallback(LatestPointResponse response) {
    }
}
