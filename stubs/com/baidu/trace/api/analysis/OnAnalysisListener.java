// Stand-in for the Baidu trace SDK's OnAnalysisListener: answers of the analysis requests.
package com.baidu.trace.api.analysis;

public abstract class OnAnalysisListener {
    public void onStayPointCallback(StayPointResponse response) {
    }

    public void onDrivingBehaviorCallback(DrivingBehaviorResponse response) {
    }
}
