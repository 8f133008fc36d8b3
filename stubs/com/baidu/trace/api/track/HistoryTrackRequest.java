// Stand-in for the Baidu trace SDK's HistoryTrackRequest.
package com.baidu.trace.api.track;

import com.baidu.trace.model.BaseRequest;

public class HistoryTrackRequest extends BaseRequest {
    public HistoryTrackRequest(int tag, long serviceId, String entityName) {
        super(tag, serviceId, entityName);
    }

    private int pageIndex = 1, pageSize = 100;

    /** Pages count from 1. */
    public int getPageIndex() { return pageIndex; }

    public void setPageIndex(int pageIndex) { this.pageIndex = pageIndex; }

    public int getPageSize() { return pageSize; }

    public void setPageSize(int pageSize) { this.pageSize = pageSize; }
}
