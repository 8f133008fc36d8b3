// Stand-in for the Baidu trace SDK's LatestPointRequest.
package com.baidu.trace.api.track;

import com.baidu.trace.model.BaseRequest;

public class LatestPointRequest extends BaseRequest {
    public LatestPointRequest(int tag, long serviceId, String entityName) {
        super(tag, serviceId, entityName);
    }
}
