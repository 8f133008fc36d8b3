// Stand-in-internal part of the Baidu trace SDK stand-in: what every request carries (tag, service, entity, time window in seconds, options).
package com.baidu.trace.model;

public class BaseRequest {
    public int tag;
    public long serviceId;
    protected String entityName;
    protected long startTime, endTime;
    protected ProcessOption processOption;
    protected CoordType coordTypeOutput = CoordType.gcj02;
    protected boolean processed;

    protected BaseRequest() {
    }

    protected BaseRequest(int tag, long serviceId, String entityName) {
        this.tag = tag;
        this.serviceId = serviceId;
        this.entityName = entityName;
    }

    public String getEntityName() { return entityName; }

    public void setEntityName(String entityName) { this.entityName = entityName; }

    public long getStartTime() { return startTime; }

    public void setStartTime(long startTime) { this.startTime = startTime; }

    public long getEndTime() { return endTime; }

    public void setEndTime(long endTime) { this.endTime = endTime; }

    public void setProcessOption(ProcessOption processOption) { this.processOption = processOption; }

    public void setCoordTypeOutput(CoordType coordTypeOutput) { this.coordTypeOutput = coordTypeOutput; }

    public void setProcessed(boolean processed) { this.processed = processed; }
}
