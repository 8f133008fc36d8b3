// Stand-in for the Aliyun one-click login SDK's reporter: switches the helper's log output.
package com.mobile.auth.gatewayauth;

public class PnsReporter {
    boolean loggerEnable;

    public void setLoggerEnable(boolean enable) {
        loggerEnable = enable;
    }
}
