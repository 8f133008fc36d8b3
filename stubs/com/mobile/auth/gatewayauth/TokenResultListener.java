// Stand-in for the Aliyun one-click login SDK's TokenResultListener: receives the JSON answers of the helper.
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
