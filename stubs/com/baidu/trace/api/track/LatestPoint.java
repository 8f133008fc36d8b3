// Stand-in for the Baidu trace SDK's LatestPoint: the entity's newest stored point.
package com.baidu.trace.api.track;

import com.baidu.trace.model.LatLng;
import com.baidu.trace.model.Point;

public class LatestPoint extends TrackPoint {
    public LatestPoint(TrackPoint p) {
        super(p, p.columns, p.createTime);
    }

    /** Answered when the entity has no point: no location data, at 0,0. */
    public LatestPoint() {
        super(empty(), null, null);
    }

    private static Point empty() {
        Point p = new Point();
        p.setLocation(new LatLng(0, 0));
        return p;
    }
}
