// Stand-in for the Baidu trace SDK's StayPoint: a place the entity stayed at (a Point: the stay's centre), with start,
// end (seconds) and duration.
package com.baidu.trace.api.analysis;

import com.baidu.trace.model.Point;

public class StayPoint extends Point {
    private final long startTime, endTime;

    public StayPoint(Point centre, long startTime, long endTime) {
        super(centre);
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public long getStartTime() { return startTime; }

    public long getEndTime() { return endTime; }

    public int getDuration() { return (int) (endTime - startTime); }
}
