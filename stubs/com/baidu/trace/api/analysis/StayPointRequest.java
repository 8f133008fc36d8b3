// Stand-in for the Baidu trace SDK's StayPointRequest: the window, stay radius (m) and least stay time (s).
package com.baidu.trace.api.analysis;

import com.baidu.trace.model.BaseRequest;

public class StayPointRequest extends BaseRequest {
    private int stayRadius = 20;
    private long stayTime = 600;

    public StayPointRequest(int tag, long serviceId, String entityName) {
        super(tag, serviceId, entityName);
    }

    public int getStayRadius() { return stayRadius; }

    public void setStayRadius(int stayRadius) { this.stayRadius = stayRadius; }

    public long getStayTime() { return stayTime; }

    public void setStayTime(long stayTime) { this.stayTime = stayTime; }
}
