// Stand-in for the Baidu trace SDK's HistoryTrackResponse: one page of the points in a time window.
package com.baidu.trace.api.track;

import com.baidu.trace.model.BaseResponse;
import com.baidu.trace.model.Point;

import java.util.List;

public class HistoryTrackResponse extends BaseResponse {
    public List<TrackPoint> trackPoints;
    private final int total;
    private final double distance;
    private final Point startPoint, endPoint;

    public HistoryTrackResponse(int tag, int status, String message, int total, double distance,
                         Point startPoint, Point endPoint, List<TrackPoint> trackPoints) {
        super(tag, status, message);
        this.total = total;
        this.distance = distance;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        this.trackPoints = trackPoints;
    }

    public int getTotal() { return total; }

    public int getSize() { return trackPoints.size(); }

    public double getDistance() { return distance; }

    public Point getStartPoint() { return startPoint; }

    public Point getEndPoint() { return endPoint; }
}
