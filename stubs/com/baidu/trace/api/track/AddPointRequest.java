// Stand-in for the Baidu trace SDK's AddPointRequest: one point with custom columns for an entity.
package com.baidu.trace.api.track;

import com.baidu.trace.model.BaseRequest;
import com.baidu.trace.model.Point;

import java.util.Map;

public class AddPointRequest extends BaseRequest {
    private Point point;
    private Map<String, String> columns;

    public Point getPoint() { return point; }

    public void setPoint(Point point) { this.point = point; }

    public Map<String, String> getColumns() { return columns; }

    public void setColumns(Map<String, String> columns) { this.columns = columns; }
}
