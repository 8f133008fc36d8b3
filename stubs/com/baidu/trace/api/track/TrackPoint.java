// Stand-in for the Baidu trace SDK's TrackPoint: a stored point with its custom columns and upload time.
package com.baidu.trace.api.track;

import com.baidu.trace.model.Point;

import java.util.HashMap;
import java.util.Map;

public class TrackPoint extends Point {
    protected Map<String, String> columns = new HashMap<>();
    protected String createTime;
    protected String locateMode;

    public TrackPoint(Point point, Map<String, String> columns, String createTime) {
        super(point);
        if (columns != null) {
            this.columns.putAll(columns);
        }
        this.createTime = createTime;
    }

    public Map<String, String> getColumns() { return columns; }

    public String getCreateTime() { return createTime; }

    public String getLocateMode() { return locateMode; }
}
