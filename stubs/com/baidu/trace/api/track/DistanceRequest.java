// Stand-in for the Baidu trace SDK's DistanceRequest.
package com.baidu.trace.api.track;

import com.baidu.trace.model.BaseRequest;

public class DistanceRequest extends BaseRequest {
    public DistanceRequest(int tag, long serviceId, String entityName) {
        super(tag, serviceId, entityName);
    }
}
