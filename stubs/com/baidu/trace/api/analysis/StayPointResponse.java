// Stand-in for the Baidu trace SDK's StayPointResponse.
package com.baidu.trace.api.analysis;

import com.baidu.trace.model.BaseResponse;

import java.util.List;

public class StayPointResponse extends BaseResponse {
    private final List<StayPoint> stayPoints;

    public StayPointResponse(int tag, int status, String message, List<StayPoint> stayPoints) {
        super(tag, status, message);
        this.stayPoints = stayPoints;
    }

    public int getStayPointNum() { return stayPoints.size(); }

    public List<StayPoint> getStayPoints() { return stayPoints; }
}
