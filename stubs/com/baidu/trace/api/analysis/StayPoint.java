// Stand-in for the Baidu trace SDK's StayPoint: a place the entity stayed at, with start, end (seconds) and duration.
package com.baidu.trace.api.analysis;

public class StayPoint {
    private final long startTime, endTime;

    public StayPoint(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public long getStartTime() { return startTime; }

    public long getEndTime() { return endTime; }

    public int getDuration() { return (int) (endTime - startTime); }
}
