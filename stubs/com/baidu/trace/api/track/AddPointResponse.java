// Stand-in for the Baidu trace SDK's AddPointResponse.
package com.baidu.trace.api.track;

import com.baidu.trace.model.BaseResponse;

public class AddPointResponse extends BaseResponse {
    public AddPointResponse(int tag, int status, String message) {
        super(tag, status, message);
    }
}
