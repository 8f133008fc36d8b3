// Stand-in for the Aliyun one-click login SDK's PhoneNumberAuthHelper: plays the SDK and the carrier gateway on the device's SIM.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.mobile.auth.gatewayauth.model.TokenRet;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class PhoneNumberAuthHelper {
    static final String CODE_TOKEN = "600000";
    static final String CODE_PAGE_SHOWN = "600001";
    static final String CODE_NO_NETWORK = "600008";
    static final String CODE_TIMEOUT = "600015";
    static final String CODE_NO_SECRET = "600017";
    static final String CODE_ENV_OK = "600024";
    static final String CODE_USER_CANCEL = "700000";
    /** Time the gateway takes to answer a token request. */
    static final int GATEWAY_MS = 500;

    private static PhoneNumberAuthHelper instance;
    private final PnsReporter reporter = new PnsReporter();
    private Context context;
    private Handler handler;
    private TokenResultListener listener;
    private String secret;
    private AuthUIConfig uiConfig;
    private Runnable pending;
    private TokenResultListener pendingListener;

    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper();
        }
        instance.context = context.getApplicationContext();
        instance.handler = new Handler(Looper.getMainLooper());
        instance.listener = listener;
        return instance;
    }

    public void setAuthSDKInfo(String secret) {
        this.secret = secret;
    }

    public PnsReporter getReporter() {
        return reporter;
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        uiConfig = config;
    }

    /** Answers 600024 when the SIM is ready and the secret is set. */
    public void checkEnvAvailable(int type) {
        final TokenResultListener l = listener;
        final String number = lineNumber();
        handler.post(() -> {
            if (number == null) {
                answer(l, false, CODE_NO_NETWORK, "no ready SIM", null);
            } else if (secret == null) {
                answer(l, false, CODE_NO_SECRET, "no SDK secret", null);
            } else {
                answer(l, true, CODE_ENV_OK, "type " + type + " available", null);
            }
        });
    }

    /** Shows the login page (600001), then the gateway answers the token within the timeout. */
    public void getLoginToken(Context context, int timeout) {
        final TokenResultListener l = listener;
        final String number = lineNumber();
        if (number == null || secret == null) {
            handler.post(() -> answer(l, false, number == null ? CODE_NO_NETWORK : CODE_NO_SECRET, "token request refused", null));
            return;
        }
        quit(null);
        // The token is a SHA-256 hex digest of the SIM's line number and the secret, computed on
        // the device; in the real SDK the token comes from the carrier gateway.
        final String token = sha256(number + ":" + secret);
        handler.post(() -> answer(l, true, CODE_PAGE_SHOWN, "login page shown: " + (uiConfig == null ? "default" : uiConfig.values.get("logBtnText")), null));
        pendingListener = l;
        pending = () -> {
            pending = null;
            if (timeout < GATEWAY_MS) {
                answer(l, false, CODE_TIMEOUT, "timeout after " + timeout + " ms", null);
            } else {
                answer(l, true, CODE_TOKEN, "token issued", token);
            }
        };
        // A fixed 500 ms gateway delay is used: a timeout of 300 answers 600015 after 300 ms, and
        // a timeout of 3000 answers the token after 500 ms.
        handler.postDelayed(pending, Math.min(timeout, GATEWAY_MS));
    }

    /** The stand-in shows no loading indicator over the login page. */
    public void hideLoginLoading() {
    }

    /** Closes the login page; an open token request answers 700000. */
    public void quitLoginPage() {
        quit(CODE_USER_CANCEL);
    }

    private void quit(String code) {
        if (pending == null) {
            return;
        }
        handler.removeCallbacks(pending);
        pending = null;
        if (code != null) {
            answer(pendingListener, false, code, "login page closed", null);
        }
    }

    private String lineNumber() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimState() == TelephonyManager.SIM_STATE_READY ? tm.getLine1Number() : null;
    }

    private void answer(TokenResultListener l, boolean ok, String code, String msg, String token) {
        TokenRet ret = new TokenRet();
        ret.setCode(code);
        ret.setMsg(msg);
        ret.setToken(token);
        String json = JSON.toJSONString(ret);
        if (reporter.loggerEnable) {
            Log.d("PhoneNumberAuthHelper", json);
        }
        if (ok) {
            l.onTokenSuccess(json);
        } else {
            l.onTokenFailed(json);
        }
    }

    private static String sha256(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
