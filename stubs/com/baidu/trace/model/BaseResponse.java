// Stand-in-internal part of the Baidu trace SDK stand-in: status (0 success), message and the request's tag.
package com.baidu.trace.model;

public class BaseResponse {
    public int status;
    public String message;
    public int tag;

    protected BaseResponse(int tag, int status, String message) {
        this.tag = tag;
        this.status = status;
        this.message = message;
    }

    public int getStatus() { return status; }

    public String getMessage() { return message; }

    public int getTag() { return tag; }
}
